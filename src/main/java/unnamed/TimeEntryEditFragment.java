/*
 * onAttach takes the host as EntryEditListener. onCreate reads the selected entry and copies its
 * times into startTime and endTime. onCreateView binds the buttons, breaks field, standard-breaks
 * box and house spinner to that state, and the time pickers update the two times on the host's
 * date. Save checks the input, reads breaks, and then either writes into the entry and calls
 * saveEntry or passes the values to applyRangeEdit. Cancel pops the back stack and changes
 * nothing.
 */
package unnamed;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Edits worked time. With a selected entry it edits that entry's start, end, breaks and house in
 * place and saves it. Without one it collects a range (from, optional to, breaks, standard-breaks
 * flag and house) that the host applies to every pending schedule.
 */
public class TimeEntryEditFragment extends TitledFragment {

    /**
     * Set in onAttach and cleared in onDetach. timeOnDate and the save click read it, so both need
     * the fragment attached.
     */
    private EntryEditListener listener;
    /**
     * The host's own object, so save changes it in place. Null selects the range mode.
     */
    private TimeEntry entry;

    /**
     * Null until picked or copied from the entry. A null end time is passed on as it is.
     */
    private Date startTime;
    private Date endTime;

    private Button startButton;
    private Button endButton;
    private TextView breaksField;
    private CheckBox standardBreaksBox;
    private Spinner houseSpinner;

    /**
     * The chosen hour and minute on the host's date, with seconds zeroed.
     */
    private Date timeOnDate(int hourOfDay, int minute) {
        // Example: picking 14:30 gives the host's date at 14:30:00.000, whatever time of day that
        // date held.
        Calendar cal = Calendar.getInstance();
        cal.setTime(listener.getDate());
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * A null time is shown as "Not set".
     */
    private void showTime(Date time, Button button) {
        button.setText(time != null ? LocaleDateFormats.formatTime(time) : getString(R.string.entry_edit_not_set));
    }

    private void pickTime(final boolean start) {
        Calendar cal = Calendar.getInstance();
        // The dialog opens at the current choice, or at the current time.
        Date current = start ? startTime : endTime;
        if (current != null)
            cal.setTime(current);

        // start decides which field and button receive the result. The dialog uses the 24-hour
        // clock when the device setting asks for it.
        TimePickerDialog picker = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                if (start) {
                    startTime = timeOnDate(hourOfDay, minute);
                    showTime(startTime, startButton);
                } else {
                    endTime = timeOnDate(hourOfDay, minute);
                    showTime(endTime, endButton);
                }
            }
        }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
                android.text.format.DateFormat.is24HourFormat(getContext()));

        picker.show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement EntryEditListener, otherwise the cast throws.
        listener = (EntryEditListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null entry means a range edit for the pending schedules.
        entry = listener.getSelectedEntry();
        if (entry != null) {
            // The times are copied into fields, so the dialogs change only these copies until save
            // writes them to the entry.
            startTime = entry.getStartTime();
            endTime = entry.getEndTime();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.entry_edit_fragment2, container, false);
        startButton = (Button) rootView.findViewById(R.id.entry_edit_start);
        endButton = (Button) rootView.findViewById(R.id.entry_edit_end);
        breaksField = (TextView) rootView.findViewById(R.id.entry_edit_breaks);
        standardBreaksBox = (CheckBox) rootView.findViewById(R.id.entry_edit_standard_breaks);
        houseSpinner = (Spinner) rootView.findViewById(R.id.entry_edit_house);
        View houseLabel = rootView.findViewById(R.id.entry_edit_house_label);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTime(true);
            }
        });
        endButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTime(false);
            }
        });
        // Shows the copied times, or "Not set" where a time is null, as it always is at first in
        // range mode.
        showTime(startTime, startButton);
        showTime(endTime, endButton);

        if (entry != null) {
            // In range mode the breaks field keeps its layout default.
            breaksField.setText(String.valueOf(entry.getBreaks()));
            // The standard-breaks choice belongs to the range edit only.
            standardBreaksBox.setVisibility(View.GONE);
        }

        // The house is offered only when time is kept per house.
        final List<House> houses = listener.getFilters();
        // A null or empty house list hides the spinner even when time is kept per house. The save
        // click then sends no house.
        if (listener.isTimePerHouse() && houses != null && houses.size() > 0) {
            ArrayAdapter<House> houseAdapter = new ArrayAdapter<House>(getContext(), android.R.layout.simple_spinner_item, houses);
            houseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            houseSpinner.setAdapter(houseAdapter);
            if (entry != null && entry.houseGuid != null) {
                // The loop does not stop at a match, so with duplicate GUIDs the last matching
                // house is selected. With no match the spinner keeps its first item.
                for (int i = 0; i < houses.size(); i++) {
                    if (entry.houseGuid.equals(houses.get(i).getGuid())) {
                        houseSpinner.setSelection(i);
                    }
                }
            }
        } else {
            houseLabel.setVisibility(View.GONE);
            houseSpinner.setVisibility(View.GONE);
        }

        Button cancelButton = (Button) rootView.findViewById(R.id.entry_edit_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picked times are dropped, because the entry is written only on save.
                getParentFragmentManager().popBackStack();
            }
        });

        Button saveButton = (Button) rootView.findViewById(R.id.entry_edit_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The range edit needs a start time, because the schedule sorts its entries by it.
                if (entry == null && startTime == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.entry_edit_start_label);
                    builder.setMessage(R.string.entry_edit_start_required);
                    builder.show();
                    return;
                }

                // A blank or unparsable field counts as 0.
                int breaks = 0;
                try {
                    // Examples: "15" gives 15, "-5" gives -5, and "" or "1.5" gives 0.
                    breaks = Integer.parseInt(breaksField.getText().toString());
                } catch (Exception ignore) {
                }

                // The spinner's visibility, set in onCreateView, decides whether a house is sent.
                House house = houseSpinner.getVisibility() == View.VISIBLE ? (House) houseSpinner.getSelectedItem() : null;

                if (entry == null) {
                    // The host pops this screen and the bulk list.
                    listener.applyRangeEdit(startTime, endTime, breaks, standardBreaksBox.isChecked(), house);
                } else {
                    // The entry is changed in place, so the host's schedule holds the new values.
                    entry.setStartTime(startTime);
                    entry.setEndTime(endTime);
                    entry.setBreaks(breaks);
                    // Without a visible house the entry keeps the house it already had.
                    if (house != null) {
                        entry.houseGuid = house.getGuid();
                        entry.setHouse(house);
                    }
                    // This fragment does nothing more after saveEntry. Leaving the screen is up to
                    // the host.
                    listener.saveEntry(entry);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface EntryEditListener {
        TimeEntry getSelectedEntry();
        List<House> getFilters();
        boolean isTimePerHouse();
        Date getDate();
        void applyRangeEdit(Date fromTime, Date toTime, int breakTime, boolean copyToTeam, House house);
        void saveEntry(TimeEntry entry);
    }
}
