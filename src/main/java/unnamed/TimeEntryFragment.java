/*
 * Collects an end time and a break length for a time entry and hands them to the host from a save
 * menu item. The end time comes from a TimePickerDialog whose hour and minute are applied to the
 * host's start date. The break minutes come from a text box, and a no-break checkbox is kept in
 * step with that box. The save item starts disabled and is enabled once a time is picked; saving
 * without a time shows an error dialog instead of calling the host.
 */
package unnamed;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;
import java.util.Date;

public class TimeEntryFragment extends TitledFragment {
    public interface TimeEntryListener {
        void onSave(Date endTime, Integer breakDuration, boolean noBreak);
        Date getStartTime();
    }

    private TimeEntryListener host;
    private MenuItem saveItem;
    /**
     * End time chosen in the picker; null until the user picks one.
     */
    private Date selectedTime;
    /**
     * Parsed break length from the text box; null when the box is empty or does not hold a valid
     * integer.
     */
    private Integer minutes;
    private CheckBox noBreakBox;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = (TimeEntryListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_time_entry, menu);
        saveItem = menu.findItem(R.id.save_time_entry);
        // Stays disabled until onTimeSet enables it, so the item works only after a time has been
        // picked.
        saveItem.setEnabled(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.time_entry_fragment, container, false);

        final EditText minutesBox = root.findViewById(R.id.breakDuration);

        noBreakBox = root.findViewById(R.id.noBreakBox);
        noBreakBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box clears the minutes text, which sets minutes to null through the
                // text watcher; unchecking leaves the text as it is.
                if(isChecked) {
                    minutesBox.setText(null);
                }
            }
        });

        final Button timeButton = root.findViewById(R.id.endTimeButton);
        timeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the time chosen before, or at the current time when none has
                // been chosen.
                Calendar cal = Calendar.getInstance();
                if(selectedTime != null)
                    cal.setTime(selectedTime);

                TimePickerDialog picker = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        Calendar retVal = Calendar.getInstance();
                        // Keeps the start date and replaces only hour and minute, so a start of
                        // 22:00 with 06:30 picked gives 06:30 on that same date; the start time's
                        // seconds and milliseconds remain.
                        retVal.setTime(host.getStartTime());

                        retVal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        retVal.set(Calendar.MINUTE, minute);

                        selectedTime = retVal.getTime();
                        timeButton.setText(LocaleDateFormats.formatTime(selectedTime));

                        saveItem.setEnabled(true);
                    }
                }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
                        DateFormat.is24HourFormat(getContext()));

                picker.show();
            }
        });

        minutesBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Any parse failure, including empty text or a number out of int range, sets
                    // minutes to null.
                    minutes = Integer.parseInt(s.toString());
                } catch(Exception ex) {
                    minutes = null;
                }

                // Empty, invalid or zero minutes check the no-break box: typing 0 checks it, and
                // typing 15 unchecks it.
                noBreakBox.setChecked(minutes == null || minutes == 0);
            }
        });

        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item == saveItem) {
            if(selectedTime == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("End time");
                builder.setMessage("End time is required");
                builder.show();
            } else {
                // minutes may be null; it is passed as it is, together with the checkbox state.
                host.onSave(selectedTime, minutes, noBreakBox.isChecked());
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
