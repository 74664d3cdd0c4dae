/*
 * Runs a kiosk dialog where one picker clocks on and off for a day and can record picked
 * quantities per house. onAttach stores the host, onCreate builds adapters over shared lists and
 * fetches settings flags, onCreateView binds views, and showJob must run before any clock action,
 * as it sets currentJob, selectedDate and localizedContext. Loads and saves go through
 * requestBus.dispatch and finish in callbacks; load callbacks refill a list and notify its
 * adapter. Today's entry flows from showJob through updateControls, loadPickingHouses and
 * selectHouse to loadPickingProducts. The clearTimer and houseTimer countdowns end in
 * resetSelection, which drops the picker and tells the host.
 */
package unnamed;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;

import com.nornemex.farmmanager.core.DateOnly;

import org.joda.time.DateTime;
import org.joda.time.DateTimeFieldType;
import org.joda.time.MutableDateTime;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.UUID;

public class KioskDetailFragment extends InjectedDialogFragment implements
		AdapterView.OnItemClickListener, ProductPickerAdapter.OnItemChangedListener, ProductListAdapter.OnItemClickedListener {

	private TextView headerText;
	private View summaryPanel;
	private View selectionPanel;
	private TextView selectionText;
	/**
	 * Package-private so HouseSelectCountdown can uncheck a row; shows allHouses during clock-on
	 * when time is kept per house.
	 */
	ListView clockOnHouseListView;
	private TextView durationText;
	private TextView endTimeText;
	private TextView startTimeText;
	private TextView hoursLabel;
	private TextView crateLabel;
	private TextView totalHoursText;
	/**
	 * Picker whose day is shown; set by showJob and nulled by resetSelection.
	 */
	private Picker currentJob;
	private ArrayAdapter<House> allHousesAdapter;
	/**
	 * Settings flags set by the callbacks in onCreate; until a callback arrives each keeps its
	 * initial value, so the ones starting true act as on.
	 */
	private boolean kioskTimePerHouse;	
	private boolean kioskEnterPicking;
	private boolean kioskEnterPickingPerHouse=true;
	private boolean kioskShowTotalHours=true;
	private CardView houseCard;
	private CardView productCard;
	/**
	 * Package-private because ClearCountdown writes its countdown text here.
	 */
	Button clearButton;
	private Button clockInButton;
	private boolean kioskUserSelectTime;
	private TextView statusText;
	private Button clockOffButton;
	// mutable state
	
	private TimeEntry currentEntry;
	private boolean kioskEnterPickingCrates=true;
	/**
	 * Pending HouseSelectCountdown after a house tap; resetSelection and the clear button finish
	 * it early so its entry is still built.
	 */
	private HouseCountdown houseTimer;
	private SyncManager syncManager;
	private boolean kioskPickingAddOnly=false;
	/**
	 * Moment showJob ran; used as the day of the entries built here and as the start or end time
	 * when the user does not pick one.
	 */
	private Date selectedDate;

	/**
	 * Houses offered in the clock-on list, filled by loadAllHouses.
	 */
	private final ArrayList<House> allHouses = new ArrayList<House>();

	/**
	 * Houses for the current picker, sorted by name; backs houseAdapter.
	 */
	private final ArrayList<House> pickingHouses = new ArrayList<House>();
	/**
	 * Records for the selected house, shared by productAdapter and addOnlyAdapter, so each adapter
	 * only needs a notify after a change.
	 */
	private final ArrayList<PickingRecord> pickedProducts = new ArrayList<PickingRecord>();
	
	private RequestDispatcher requestBus;
	private ArrayAdapter<House> houseAdapter;
	private ProductPickerAdapter productAdapter;
	private ProductListAdapter addOnlyAdapter;
	private ListView houseListView;
	private ListView productListView;
	private DateFormat timeFormat;
	private KioskDetailHost listener;
	private Context hostContext;
	/**
	 * Weak reference; clockOff and updateControls fall back to hostContext when it is empty.
	 */
	private WeakReference<Context> localizedContext;
	// Holds the worker's localized context, which would otherwise be reachable only weakly.
	private Context workerContext;

	/**
	 * In add-only mode a tap adds an amount to the record through onItemClicked; otherwise it
	 * opens a dialog that sets the quantity directly.
	 */
	private AdapterView.OnItemClickListener productClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			PickingRecord pack = pickedProducts.get(position);

			if (kioskPickingAddOnly) {
				onItemClicked(pack);
			} else {
				openQuantityDialog(pack);
			}
		}
	};
	
	/**
	 * Attached only in add-only mode by updateProductList, giving a long press that sets the
	 * quantity directly; returns false, leaving the event unconsumed, for a null record.
	 */
	private AdapterView.OnItemLongClickListener productLongClickListener=new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			PickingRecord pack = pickedProducts.get(position);
			
			if (pack==null) return false;

			openQuantityDialog(pack);
			
			return true;
		}
	};
	
	/**
	 * Package-private so ClearCountdown can clear it on timeout.
	 */
	HouseCountdown clearTimer;
	
	/**
	 * Creates an entry for job starting at startTime on the day of selectedDate, saves it at once
	 * through saveTimeEntry and returns it. job must be non-null; a null work falls back to the
	 * job's assignment, which may itself be null, and a null house leaves houseGuid unset.
	 */
	final TimeEntry buildEntry(House house, WorkType work, Date startTime, Picker job, Date selectedDate) {
		if (work == null)
			work = job.getAssignment();
		final TimeEntry entry = new TimeEntry();
		entry.date = new DateOnly(selectedDate);
		entry.startTime = startTime;
		if (house != null)
			entry.houseGuid = house.guid;
		entry.pickerGuid = job.guid;
		if (work != null)
			entry.workTypeGuid = work.guid;
		entry.setWorkType(work);

		saveTimeEntry(entry,selectedDate);
		return entry;
	}

	/**
	 * Sends a house request with no date or picker and replaces allHouses with the result when it
	 * completes.
	 */
	private void loadAllHouses() {

		requestBus.dispatch(new HouseListRequest(null,null), new DispatchCallback<HouseListRequest, HouseListResponse>() {

			@Override
			public void onComplete(HouseListResponse response, HouseListRequest request) {
				allHouses.clear();
				allHouses.addAll(response.getHouses());
				allHousesAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Marks the row, makes that house from pickingHouses the selected one and reloads its
	 * products; position must be within pickingHouses.
	 */
	private void selectHouse(int position) {
		
		Log.d("KioskDetail","SelectHouse");
		houseListView.setItemChecked(position, true);
		
		selectedHouse = pickingHouses.get(position);

		loadPickingProducts();

		Log.d("KioskDetail","Selected House:" + selectedHouse.getName());
	}
	
	/**
	 * Inner class, so each subclass is built through an enclosing fragment with fragment.super.
	 * The finished flag makes onTimeout run at most once per instance, even if onFinish is reached
	 * both from the timer and from a direct call.
	 */
	abstract class HouseCountdown extends CountDownTimer {

		private boolean finished;

		public HouseCountdown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			if (finished)
				return;
			finished = true;
			onTimeout();
		}

		public abstract void onTimeout();
	}
	
	/**
	 * Clocks off the given entry at endTime and saves it. If neither a localized nor a host
	 * context is available, nothing changes.
	 */
	private void clockOff(final Picker job, final TimeEntry current, final Date endTime, final Date selectedDate) {
		// Localized context first, then the host's; without either the clock-off is skipped.
		Context ctx = localizedContext.get();
		if (ctx == null)
			ctx=hostContext;
		if (ctx == null)
			return;

		// Buttons stay hidden until updateControls shows them again.
		hideActionButtons();

		/*
		 * Where the work type has an earliest starting time, the start time is
		 * pulled forward to no earlier than that time today and back to no
		 * later than the end time.
		 */
		final WorkType workType = current.getWorkType();

		// Example: earliest start 07:00, entry started 06:40 and ending 12:00 gives a start of
		// 07:00; had it ended 06:50, the start would become 06:50, so the total is not negative
		// there.
		if (workType != null && current.getWorkType().earliestStartTime!=null) {
			final DateTime earliestStart  = new DateTime(workType.earliestStartTime);
			final Calendar earliestTime = GregorianCalendar.getInstance();
			earliestTime.setTime(new Date());
			earliestTime.set(Calendar.HOUR_OF_DAY, earliestStart.getHourOfDay());
			earliestTime.set(Calendar.MINUTE, earliestStart.getMinuteOfHour());
			earliestTime.set(Calendar.SECOND, 0);
			earliestTime.set(Calendar.MILLISECOND, 0);
			if (current.startTime != null && current.startTime.before(earliestTime.getTime()))
				current.startTime = earliestTime.getTime();
			if (current.startTime != null && current.startTime.after(endTime))
				current.startTime = endTime;

		}

		// now the end time
		current.endTime = endTime;
		// Total is kept in minutes, as the split below shows.
		current.computeTotal();

		saveTimeEntry(current,selectedDate);

		// update the summary
		if (kioskUserSelectTime) {
			// When users pick times, the status line and buttons show the clocked-off state
			// instead of the summary, and no auto-clear starts.
			updateControls(current,job, false);
		} else {
			summaryPanel.setVisibility(View.VISIBLE);
			selectionPanel.setVisibility(View.GONE);
			
			// Splits the minutes: 135 gives mins 15 and actualHours 2; under 60 the single-value
			// string gets the plain minute count.
			int mins = current.getTotal() % 60;
			int actualHours = (current.getTotal() - mins) / 60;
			
			if(current.getTotal()<60){
		        durationText.setText(ctx.getString(R.string.hours_value_1,  current.getTotal()));
			}else{
		         durationText.setText(ctx.getString(R.string.hours_value,  actualHours, mins));
			}
			
			startTimeText.setText(timeFormat.format(current.getStartTime()));

			endTimeText.setText(timeFormat.format(current.getEndTime()));
			
			// Start, end and duration are filled regardless; the setting only hides the duration
			// and its title.
			durationText.setVisibility(kioskShowTotalHours?View.VISIBLE:View.GONE);
			totalHoursText.setVisibility(kioskShowTotalHours?View.VISIBLE:View.GONE);

			// activate the immediate countdown
			startClearCountdown(2000);
		}
	}
	
	/**
	 * Starts a clock-on at now. With user-picked times the entry is built at once with no house
	 * and the controls refresh, reloading houses only when none are loaded. Otherwise the
	 * selection panel shows; with per-house time and a picking or absent assignment, the entry
	 * waits for a house tap in onItemClick, else it is built with no house and a reset follows
	 * after 2 s.
	 */
	private void startClockOn(Picker job, Date now, WorkType work, Date selectedDate) {

		hideActionButtons();
		
		if (kioskUserSelectTime) {
			final TimeEntry current = buildEntry(null, work, now, currentJob,selectedDate);
			updateControls(current, job, pickingHouses.size() == 0);
		} else {
			
			summaryPanel.setVisibility(View.GONE);
			selectionPanel.setVisibility(View.VISIBLE);

			selectionText.setText(localizedContext.get().getString(R.string.kskClockOn, timeFormat
					.format(now)));

			if (kioskTimePerHouse && (job.getAssignment()==null || job.getAssignment().getKind()==WorkTypeKind.Picking) ) {

				clockOnHouseListView.setVisibility(View.VISIBLE);

			} else {

				clockOnHouseListView.setVisibility(View.GONE);

				buildEntry(null, work, now, currentJob,selectedDate);

				// activate the clear timer
				startClearCountdown(2000);

			}
		}
	}

	/**
	 * Uses the supplied entry to update the control visibility and panel state.
	 * Used during initial setup and also when the current entry is modified by the user.
	 */
	private void updateControls(TimeEntry entry, Picker job, boolean reloadProducts) {
		// Leaves everything unchanged when no context is available; otherwise records entry as
		// currentEntry, which clock-off and pickClockTime read.
		Context ctx = localizedContext.get();
		if (ctx == null)
			ctx=hostContext;
		if (ctx == null)
			return;

		currentEntry= entry;
		
		// No entry or an ended one counts as clocked off: clock-on shows, and the status is empty
		// when there is no entry at all.
		if (entry==null || entry.endTime!=null) {
						
			clockInButton.setVisibility(View.VISIBLE);
			clockOffButton.setVisibility(View.INVISIBLE);
			
			statusText.setText(entry==null?"":ctx.getString(R.string.KskClockedOff, timeFormat.format(entry.endTime)));
			statusText.setTextColor(getResources().getColor(R.color.red));
		}
		else {
			clockInButton.setVisibility(View.INVISIBLE);
			clockOffButton.setVisibility(View.VISIBLE);
			statusText.setText(ctx.getString(R.string.kskClockOn, timeFormat.format(entry.startTime)));
			
			statusText.setTextColor(getResources().getColor(R.color.green));
		}
		
		statusText.setVisibility(View.VISIBLE);

		Log.d("KioskDetail","setup ui reload:" + reloadProducts);
		Log.d("KioskDetail","setup ui productcount:" + pickedProducts.size());
		Log.d("KioskDetail","setup ui housecount:" + pickingHouses.size());

		// Picking cards appear for any entry only when picking entry is on and the assignment is
		// picking or absent; other cases leave the cards as showJob set them, hidden.
		if (entry == null) {
			houseCard.setVisibility(View.GONE);
			productCard.setVisibility(View.GONE);
		} else if (kioskEnterPicking && ( job.getAssignment()==null || job.getAssignment().getKind().equals(WorkTypeKind.Picking) )) {
			houseCard.setVisibility(kioskEnterPickingPerHouse? View.VISIBLE:View.GONE);
			productCard.setVisibility(View.VISIBLE);

			// Houses reload on request or when no products are loaded yet, which chains to
			// auto-selecting a house when per-house picking is off.
			if (reloadProducts || pickedProducts.size() == 0) {
				loadPickingHouses(job.guid);
			}
		}
	}

	/**
	 * Wraps the one entry in a schedule for currentJob and the day of selectedDate, sends it as a
	 * clock request and starts both syncs once it completes.
	 */
	private void saveTimeEntry(TimeEntry time, Date selectedDate) {

		final PickerSchedule timesheet = new PickerSchedule(currentJob, new DateOnly(selectedDate));
		timesheet.getEntries().add(time);

		final ArrayList<PickerSchedule> timesheets = new ArrayList<PickerSchedule>();
		timesheets.add(timesheet);

		requestBus.dispatch(new ClockRequest(timesheets, true), new DispatchCallback<ClockRequest, TimeSyncResult>() {

			@Override
			public void onComplete(TimeSyncResult response, ClockRequest request) {
				syncManager.startBoth();
			}
		});
	}
	
	/**
	 * Opens a time picker for clock-on. The initial time is the current entry's end when clocked
	 * off, else the host's selected date, else selectedDate; a value later than now is swapped for
	 * selectedDate. The chosen hour and minute go onto that date, seconds zeroed, before
	 * startClockOn.
	 */
	private void pickClockTime(final WorkType work)
	{		
		final DateTime now = DateTime.now();
		Date hostDate = listener.getSelectedDate(); 
		
		Date earliestTime=currentEntry!=null && currentEntry.getEndTime()!=null?currentEntry.getEndTime():hostDate;

		if (earliestTime==null)
			earliestTime=this.selectedDate;
		
		if (now.isBefore(earliestTime.getTime()))
			earliestTime = this.selectedDate;

		final DateTime earliest = new DateTime(earliestTime);
		
		
		final MutableDateTime clock = earliest.toMutableDateTime();

		final TimePickerDialog dialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

				Log.d("ClockOn Hour" + hourOfDay,"");
				Log.d("ClockOn Minute"+ minute,"");
				// Compares time of day only: at 14:05, 14:06 is refused and 14:05 accepted,
				// whatever the date.
				if (hourOfDay > now.getHourOfDay() || (hourOfDay == now.getHourOfDay() && minute > now.getMinuteOfHour())) {

					AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.Theme_AppCompat_Light_Dialog_Alert);
					
					builder.setMessage("Unable to select time in the future - please select an earlier time");
						builder.show();
					return;
				}

				clock.set(DateTimeFieldType.secondOfMinute(), 0);
				clock.set(DateTimeFieldType.hourOfDay(), hourOfDay);
				clock.setMinuteOfHour(minute);

				Log.d(clock.toDate().toString(),"");
				
					
						startClockOn(currentJob, clock.toDate(), work,selectedDate);
						
				
			
			}
		}, clock.getHourOfDay(), clock.getMinuteOfHour(), android.text.format.DateFormat.is24HourFormat(getContext()));

		dialog.show();
	}


	/**
	 * Hides both clock buttons and the status while an action completes.
	 */
	private void hideActionButtons() {
		clockOffButton.setVisibility(View.GONE);
		clockInButton.setVisibility(View.GONE);
		
		statusText.setVisibility(View.GONE);
	}

	private House selectedHouse;

	/**
	 * Asks for today's houses for the picker and replaces pickingHouses with them, sorted by name
	 * in case-sensitive String order, so B comes before a.
	 */
	private void loadPickingHouses(UUID pickerGuid) {
	
		Log.d("KioskDetail","loadpickinghouses");
		requestBus.dispatch(new HouseListRequest(new Date(),pickerGuid), new DispatchCallback<HouseListRequest, HouseListResponse>() {

			@Override
			public void onComplete(HouseListResponse response, HouseListRequest request) {
				pickingHouses.clear();
				pickingHouses.addAll(response.getHouses());

		        Comparator<House> c = new Comparator<House>() { 
		            public int compareHouses(House h1, House h2){
		                return h1.name.compareTo(h2.name);
		            }

					@Override
					public int compare(House h1, House h2) {
						return compareHouses(h1, h2);
					}
		        }; 
		        
		        Collections.sort(pickingHouses, c); 

				if (houseAdapter!=null) houseAdapter.notifyDataSetChanged();
				Log.d("KioskDetail","housesLoaded");
				Log.d("KioskDetail","kioskEnterPickingPerHouse:" + kioskEnterPickingPerHouse);
				// With per-house picking off, the card is hidden and the first house by name, if any,
				// is selected automatically.
				if (!kioskEnterPickingPerHouse) {
					Log.d("KioskDetail","Auto select house");
					houseCard.setVisibility(View.GONE);
					if (!pickingHouses.isEmpty())
						selectHouse(0);
				}
			}
		});
	}
	
	/**
	 * Chooses the product list adapter by add-only mode; both show pickedProducts. Runs from
	 * onCreateView and again from the add-only setting callback when that arrives after the views
	 * exist.
	 */
	private void updateProductList(){

		if (kioskPickingAddOnly) {
			productListView.setAdapter(addOnlyAdapter);
			productListView.setOnItemLongClickListener(productLongClickListener);
		}
		else {
			productListView.setAdapter(productAdapter);
			productListView.setOnItemLongClickListener(null);
			productListView.setLongClickable(false);
		}
		
		productListView.setOnItemClickListener(productClickListener);
		
	}
	
	/**
	 * Replaces clearTimer with a countdown of countdown ms ticking every 500 ms; the
	 * kiosk_clearAll text is the format for the seconds shown. Needs localizedContext from
	 * showJob.
	 */
	private void startClearCountdown(int countdown) {
		final String text = localizedContext.get().getText(R.string.kiosk_clearAll).toString();
		clearTimer = new ClearCountdown(this, countdown, 500, text);
		clearTimer.start();
	}

	/**
	 * Needs selectedHouse and currentJob set. Empties the list and notifies at once so the
	 * previous house's products vanish while the request runs, then fills it from the response.
	 */
	private void loadPickingProducts() {
		
		Log.d("KioskDetail","loadPickingProducts");

		pickedProducts.clear();
		// blank for now..
		productAdapter.notifyDataSetChanged();
		addOnlyAdapter.notifyDataSetChanged();

		requestBus.dispatch(new PickingRecordRequest(selectedHouse.guid, currentJob.guid, selectedDate, true), new DispatchCallback<PickingRecordRequest, PickingRecordResult>() {

			@Override
			public void onComplete(PickingRecordResult response, PickingRecordRequest request) {
				
				Log.d("KioskDetail","loadPickingProducts - loaded");
				Log.d("KioskDetail","loadPickingProducts response.getPickedQuantities().size()" + response.getRecords().size());

				pickedProducts.clear();
				pickedProducts.addAll(response.getRecords());

		        Comparator<PickingRecord> c = new Comparator<PickingRecord>() { 
		            public int comparePacks(PickingRecord p1, PickingRecord p2){
		            	// Ascending by sequence: 3, 1, 2 becomes 1, 2, 3; Collections.sort is
		            	// stable, so equal sequences keep response order.
		            	if (p1.sequence<p2.sequence) return -1;
		            	if (p1.sequence>p2.sequence) return 1;
		                return 0;
		            }

					@Override
					public int compare(PickingRecord p1, PickingRecord p2) {
						return comparePacks(p1, p2);
					}
		        }; 
		        
		        Collections.sort(pickedProducts, c); 

				
				Log.d("KioskDetail","loadPickingProducts - notify adapter " + (houseAdapter!=null));
				
				productAdapter.notifyDataSetChanged();
				addOnlyAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * The dialog edits pack itself; a save and refresh happen only when the quantity ends
	 * different from its value when the dialog opened, so 5 set back to 5 sends nothing.
	 */
	private void openQuantityDialog(final PickingRecord pack) {
		final int originalQuantity = pack.quantity;
		
		final QuantityDialogFragment dialog = QuantityDialogFragment.newPackInstance(pack, pack.product, kioskEnterPickingCrates, new QuantityDialogFragment.PackListener() {
			@Override
			public void onPackSet(PickingRecord pack) {
				if (pack.quantity != originalQuantity) {
					onItemChanged(pack);
					productAdapter.notifyDataSetChanged();
					addOnlyAdapter.notifyDataSetChanged();
				}
			}
		}, null);
		
		Bundle args = new Bundle();
		args.putInt("Theme", kioskPickingAddOnly ? R.style.kiosk_dialog_add_only : R.style.kiosk_dialog);
		dialog.setArguments(args);

		FragmentManager manager = getFragmentManager();
		if (manager!=null) dialog.show(manager, null);
	}

	/**
	 * Sets the commands and panels back to a known state.
	 */
	final void resetSelection() {
		// Ends house and product selection, drops currentJob and both timers, then tells the host
		// and starts both syncs. Called by ClearCountdown's timeout and by the clear button.
		if (houseListView != null)
			houseListView.clearChoices();
		if (houseAdapter != null)
			houseAdapter.notifyDataSetChanged();

		pickedProducts.clear();

		if (productAdapter != null)
			productAdapter.notifyDataSetChanged();
		if (addOnlyAdapter != null)
			addOnlyAdapter.notifyDataSetChanged();

		// remove the job details
		currentJob = null;
		// stop any timer
		HouseCountdown oldTimer = clearTimer;
		clearTimer = null;
		if (oldTimer != null)
			oldTimer.cancel();

		// The house timer is finished, not just cancelled, so a tapped house still gets its entry;
		// its finished flag stops the entry being built twice.
		oldTimer = houseTimer;
		houseTimer = null;
		if (oldTimer != null) {
			oldTimer.cancel();
			oldTimer.onFinish(); // force the time entry
		}

		if (listener != null)
			listener.onFragmentReset();

		syncManager.startBoth();
	}
	
	/**
	 * Shows a picker for the day: hides panels and cards, sets selectedDate to now, chooses the
	 * texts' language, then asks for today's entries and hands the first one, or null, to
	 * updateControls.
	 */
	public void showJob(Picker job, final String selectedDateStr)
	{
		summaryPanel.setVisibility(View.GONE);
		selectionPanel.setVisibility(View.GONE);
		
		headerText.setText(selectedDateStr);
		selectedDate=  new Date();
		this.currentJob = job;

		houseCard.setVisibility(View.GONE);
		productCard.setVisibility(View.GONE);
		
		Context context=hostContext;
		
		// Texts and the time format follow the worker's language when one is set, otherwise the
		// host's. The localized context is also held strongly in workerContext.
		if (!TextUtils.isEmpty(job.language)) {
			final Configuration configuration= new Configuration();
			configuration.locale=new Locale(job.language);
			context = hostContext.createConfigurationContext(configuration);
			workerContext = context;
			localizedContext = new WeakReference<Context>(context);
			timeFormat = android.text.format.DateFormat.getTimeFormat(context);
		} else {
			localizedContext = new WeakReference<Context>(context);
			// Without a worker language the weak reference holds the host context and times follow
			// the fragment's context.
			timeFormat = android.text.format.DateFormat.getTimeFormat(getContext());
		}

		if (clearButton!=null) clearButton.setText(context.getString(R.string.kiosk_clear));
		if (clockInButton!=null) clockInButton.setText(context.getString(R.string.kiosk_clock_on));
		if (clockOffButton!=null) clockOffButton.setText(context.getString(R.string.kiosk_clock_off));
		if (crateLabel!=null) crateLabel.setText(context.getString(R.string.crates));
		if (hoursLabel!=null) hoursLabel.setText(context.getString(R.string.kiosk_hours_title));
		if (totalHoursText!=null) totalHoursText.setText(context.getString(R.string.kiosk_total_hours));

		
		requestBus.dispatch(new TimeEntriesRequest(job.getGuid(), new DateOnly(new Date())), new DispatchCallback<TimeEntriesRequest, TimeEntriesResult>() {

			@Override
			public void onComplete(TimeEntriesResult response, TimeEntriesRequest request) {
				final KioskDetailHost listener = KioskDetailFragment.this.listener;
				if (listener == null)
					return;
				
				// Drops a reply meant for another picker.
				if (job.getGuid().equals(request.getPickerGuid())) {
					listener.showLoading();
					// First entry of the day is taken as current; an empty list means clocked off
					// with no status text.
					final TimeEntry current = response.getEntries().size() == 0 ? null : response.getEntries().get(0);
					updateControls(current, job, true);
				}
			}
		});
	}
    
	
	/**
	 * A record without a guid is new: a random guid is set before the save is sent, so a later
	 * change takes the update path. After the save, a positive quantity flags the selected house
	 * once and refreshes the house list. Existing records are sent as quantity updates with no
	 * follow-up.
	 */
	@Override
	public void onItemChanged(PickingRecord pack) {
		if (pack.getGuid()==null) {
			pack.setGuid(UUID.randomUUID());
			requestBus.dispatch(new PickingRecordSaveRequest(pack), new DispatchCallback<PickingRecordSaveRequest, BaseResult>() {
				@Override
				public void onComplete(BaseResult response, PickingRecordSaveRequest request) {
					if (!selectedHouse.isFlagged() && pack.quantity > 0) {
						selectedHouse.setFlagged(true);
						houseAdapter.notifyDataSetChanged();
					}
				}
			});
		} else {
			requestBus.dispatch(new PickedQuantityUpdateRequest(pack), new DispatchCallback<PickedQuantityUpdateRequest, BaseResult>() {
				@Override
				public void onComplete(BaseResult response, PickedQuantityUpdateRequest request) {
				}
			});
		}
	}

	/**
	 * Add-only entry: the dialog fills a blank record whose quantity is added to pack, so 10 plus
	 * 3 gives 13 and is saved; a delta of 0 saves nothing.
	 */
	@Override
	public void onItemClicked(final PickingRecord pack) {

		
		final FragmentManager manager = getFragmentManager();
		if (manager==null)
			return;
		if (pack==null)
			return;
		
		final int originalQuantity = pack.quantity;
		
		final QuantityDialogFragment dialog = QuantityDialogFragment.newPackInstance(new PickingRecord(), pack.product, kioskEnterPickingCrates, new QuantityDialogFragment.PackListener() {
			@Override
			public void onPackSet(PickingRecord delta) {
				pack.quantity = pack.quantity+delta.quantity;
				if (pack.quantity != originalQuantity) {
					onItemChanged(pack);

					if (addOnlyAdapter!=null) addOnlyAdapter.notifyDataSetChanged();
					if (productAdapter!=null) productAdapter.notifyDataSetChanged();
				}
			}

	
		}, null);

		final Bundle args = new Bundle();
		args.putInt("Theme", R.style.kiosk_dialog);
		dialog.setArguments(args);
		dialog.show(manager, null);
		
		
	}

	/**
	 * The host must implement KioskDetailHost or the cast throws ClassCastException; it is
	 * registered and kept as the fallback context.
	 */
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		listener = (KioskDetailHost) activity;
		listener.registerFragment(this);
		hostContext=activity;
	}

	/**
	 * Builds both house adapters and both product adapters over the shared lists, then asks for
	 * each kiosk setting. Y in any case turns a setting on; for per-house picking, total hours and
	 * crates an empty value also turns it on. Time-per-house also loads all houses, and the crates
	 * and add-only settings update the adapters or list when they arrive.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		timeFormat = android.text.format.DateFormat.getTimeFormat(getContext());
		syncManager = ServiceLocatorHolder.getInstance().lookup(SyncManager.class);

		final Context context = getContext();

		allHousesAdapter = new ArrayAdapter<House>(context, android.R.layout.simple_list_item_activated_1, android.R.id.text1, allHouses);

		houseAdapter = new ArrayAdapter<House>(context, android.R.layout.simple_list_item_1, android.R.id.text1,
				pickingHouses);

		productAdapter = new ProductPickerAdapter(this,pickedProducts);
		addOnlyAdapter = new ProductListAdapter(this,pickedProducts);



		requestBus = ServiceLocatorHolder.getInstance().lookup(RequestDispatcher.class);

		requestBus.dispatch(new SettingKeyRequest("KioskTimePerHouse"), new DispatchCallback<SettingKeyRequest, SettingValueResult>() {

			@Override
			public void onComplete(SettingValueResult response, SettingKeyRequest request) {
				kioskTimePerHouse = "Y".equalsIgnoreCase(response.getValue());
				if (kioskTimePerHouse)
					loadAllHouses();
			}
		});

		requestBus.dispatch(new SettingKeyRequest("KioskUserSelectTime"), new DispatchCallback<SettingKeyRequest, SettingValueResult>() {

			@Override
			public void onComplete(SettingValueResult response, SettingKeyRequest request) {
				kioskUserSelectTime = "Y".equalsIgnoreCase(response.getValue());
			}
		});
		
		requestBus.dispatch(new SettingKeyRequest("KioskEnterPicking"), new DispatchCallback<SettingKeyRequest, SettingValueResult>() {

			@Override
			public void onComplete(SettingValueResult response, SettingKeyRequest request) {
				kioskEnterPicking= "Y".equalsIgnoreCase(response.getValue());
				
			}
		});		
		
		requestBus.dispatch(new SettingKeyRequest("KioskEnterPickingPerHouse"), new DispatchCallback<SettingKeyRequest, SettingValueResult>() {

			@Override
			public void onComplete(SettingValueResult response, SettingKeyRequest request) {
				kioskEnterPickingPerHouse= TextUtils.isEmpty(response.getValue()) || "Y".equalsIgnoreCase(response.getValue());
				
				
			}
		});
		
		requestBus.dispatch(new SettingKeyRequest("KioskShowTotalHours"), new DispatchCallback<SettingKeyRequest, SettingValueResult>() {

			@Override
			public void onComplete(SettingValueResult response, SettingKeyRequest request) {
				kioskShowTotalHours= TextUtils.isEmpty(response.getValue())|| "Y".equalsIgnoreCase(response.getValue());
				
			}
		});		
		
		requestBus.dispatch(new SettingKeyRequest("KioskEnterPickingCrates"), new DispatchCallback<SettingKeyRequest, SettingValueResult>() {

			@Override
			public void onComplete(SettingValueResult response, SettingKeyRequest request) {
				kioskEnterPickingCrates= TextUtils.isEmpty(response.getValue()) || "Y".equalsIgnoreCase(response.getValue());
				productAdapter.setUnitsEnabled(kioskEnterPickingCrates);
				addOnlyAdapter.setUnitsEnabled(kioskEnterPickingCrates);
			}
		});	
		
		requestBus.dispatch(new SettingKeyRequest("KioskPickingAddOnly"), new DispatchCallback<SettingKeyRequest, SettingValueResult>() {

			@Override
			public void onComplete(SettingValueResult response, SettingKeyRequest request) {
				kioskPickingAddOnly= "Y".equalsIgnoreCase(response.getValue());
				if (productListView!=null && productAdapter!=null && addOnlyAdapter!=null) {
					updateProductList();
				}

			}
		});			

	}

	/**
	 * Binds views and handlers; taps in clockOnHouseListView go to onItemClick on this fragment.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final View v = inflater.inflate(R.layout.dlg_same_day_detail, container, false);

		headerText = (TextView) v.findViewById(R.id.hostName);
		summaryPanel = v.findViewById(R.id.summaryPanel);
		selectionPanel = v.findViewById(R.id.selectionPanel);
		selectionText = (TextView) v.findViewById(R.id.kiosk_selection_message);
		clockOnHouseListView=v.findViewById(R.id.kskHouseListView);
		durationText = (TextView) v.findViewById(R.id.kiosk_duration);
		endTimeText = (TextView) v.findViewById(R.id.kiosk_end_time);
		startTimeText = (TextView) v.findViewById(R.id.kiosk_start_time);
		hoursLabel = (TextView) v.findViewById(R.id.kiosk_total_hours_label);
		crateLabel = (TextView) v.findViewById(R.id.kiosk_crate_label);
		totalHoursText= (TextView) v.findViewById(R.id.total_hours_text);
		
		clockOnHouseListView.setAdapter(allHousesAdapter);
		clockOnHouseListView.setOnItemClickListener(this);
		
		houseCard=(CardView) v.findViewById(R.id.kiosk_picking_hosues);
		productCard=(CardView) v.findViewById(R.id.kiosk_picking_products);
		
		houseListView = (ListView) v.findViewById(R.id.hosuesList);
		// Single choice lets selectHouse keep one house highlighted.
		houseListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		houseListView.setAdapter(houseAdapter);
		
		houseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				selectHouse(index);;
			}
		});

		productListView = (ListView) v.findViewById(R.id.kskProductListView);
		updateProductList();

		clearButton= (Button) v.findViewById(R.id.button_clear_all);
		// Cancels the clear countdown, finishes any pending house countdown so its entry is built,
		// then resets.
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// remove the current timer
				HouseCountdown oldTimer = clearTimer;
				if (oldTimer != null)
					oldTimer.cancel();

				// clear house timer
				oldTimer = houseTimer;
				houseTimer = null;
				if (oldTimer != null) {
					oldTimer.cancel();
					oldTimer.onFinish(); // force the time entry
				}

				resetSelection();
			}
		});
	
		statusText= (TextView) v.findViewById(R.id.kiosk_status_message);
		
		clockOffButton  = (Button) v.findViewById(R.id.button_clock_off);
		// With picked times, the dialog starts at selectedDate's time and refuses a time after now
		// or before the entry's start, both as time of day: a start of 08:30 refuses 08:15.
		// Otherwise the entry ends at selectedDate.
		clockOffButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final Context context = getContext();
				if (kioskUserSelectTime) {
					final MutableDateTime clock= new DateTime(selectedDate).toMutableDateTime();
					
					final DateTime now=DateTime.now();

					final TimePickerDialog dialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {

						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

							Log.d("ClockOff Hour" + hourOfDay,"");
							Log.d("ClockOff Minute"+ minute,"");
							if (hourOfDay > now.getHourOfDay() ||  (hourOfDay == now.getHourOfDay()  && minute > now.getMinuteOfHour())) {
								AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
								
								builder.setMessage("Unable to select time in the future. Select a different time.");
									builder.show();
								return;
							} 
							// Needs currentEntry, which updateControls sets.
							final DateTime earliest  = new DateTime(currentEntry.startTime);
							
							if (hourOfDay<earliest.getHourOfDay() || (hourOfDay==earliest.getHourOfDay() && minute < earliest.getMinuteOfHour()))
							{
								AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
								
								builder.setMessage("Unable to select time before your start time. Select a different time.");
									builder.show();
								return;
							}

							clock.set(DateTimeFieldType.secondOfMinute(), 0);
							clock.set(DateTimeFieldType.hourOfDay(), hourOfDay);
							clock.setMinuteOfHour(minute);

							Log.d(clock.toDate().toString(),"");
							
							clockOff(currentJob, currentEntry, clock.toDate(),selectedDate);
						}
					}, clock.getHourOfDay(), clock.getMinuteOfHour(), android.text.format.DateFormat.is24HourFormat(getContext()));

					dialog.show();
				
					
					
					
				} else {
					clockOff(currentJob, currentEntry, selectedDate,selectedDate);
				}
				
				
				
				
			}
		});
		
		clockInButton =(Button) v.findViewById(R.id.button_clock_on);
		// With picked times and an assignment that has a parent, the user chooses between the
		// assignment as Picking, option 0, and its parent as Hourly; otherwise the assignment is
		// used. Without picked times, clock-on starts at selectedDate.
		clockInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (kioskUserSelectTime) {
					
					if  (currentJob.getAssignment() != null && currentJob.getAssignment().getParent()!=null)
					{
						
					    final String[] items = {"Picking", "Hourly" };

					    AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.Theme_AppCompat_Light_Dialog_Alert);
					    builder.setTitle("SELECT TYPE");
						builder.setItems(items, new DialogInterface.OnClickListener() { 
							@Override
							public void onClick(DialogInterface dialog, int option) { 
								pickClockTime(option==0?currentJob.getAssignment():currentJob.getAssignment().getParent());
							}
						});
						
						Dialog idialog = builder.create();
						idialog.show();
						
					}
					else{
						pickClockTime(currentJob.getAssignment());
					}
					
				} else {
					
					startClockOn(currentJob, selectedDate, null,selectedDate);
				}
			}
		});		
	
		return v;
	}

	/**
	 * Tells the host and drops it with hostContext; the showJob callback checks listener for null
	 * afterwards.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		listener.onFragmentDetached();
		listener = null;
		hostContext = null;
	}

	/**
	 * Handles taps in the clock-on house list. Both timers are cancelled without finishing, so a
	 * house tapped earlier within 3 s gets no entry. A new 3 s house countdown builds the entry
	 * and a 3 s clear countdown resets the fragment; picker and date are captured now.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		clockOnHouseListView.setItemChecked(position, true);

		// cancel any current countdown actions (both clear all and house)
		final House house = allHouses.get(position);
		final Picker job = currentJob;
        
		HouseCountdown oldHouseTimer = houseTimer;
		houseTimer = null;

		HouseCountdown oldClearTimer = clearTimer;
		clearTimer = null;
	
		final Date date = selectedDate;
		
		if (oldClearTimer != null)
			oldClearTimer.cancel();

		if (oldHouseTimer != null)
			oldHouseTimer.cancel();

		houseTimer = new HouseSelectCountdown(this, 3000, 3000, position, house,date,job);
		houseTimer.start();

		startClearCountdown(3000);
	}

	/**
	 * Host callbacks: registration on attach, notice of reset and detach, the date pickClockTime
	 * starts from, and a loading signal when entries arrive.
	 */
	public interface KioskDetailHost {
		void registerFragment(KioskDetailFragment kioskDetailFragment);

		void onFragmentReset();

		Date getSelectedDate();

		void onFragmentDetached();

		void showLoading();
	}

}
