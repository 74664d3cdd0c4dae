/*
 * Lets the user choose a date within a recent window and whether to look before or after it, then
 * hands both to the host on confirm. The state comes from the host in onAttach, may be replaced by
 * saved instance state in onCreateView, and is kept in selectedDate and beforePicking, which the
 * calendar and toggle listeners update. The confirm button is enabled only while both values are
 * set, and a click on it calls onDateConfirmed. onSaveInstanceState writes the state to the bundle
 * that onCreateView reads back.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.nornemex.farmmanager.ui.HomeActivity;
import com.squareup.timessquare.CalendarPickerView;

import java.util.Calendar;
import java.util.Date;

/**
 * Date picker whose range ends tomorrow, plus a before/after toggle. The attaching Context must
 * implement DatePickerListener or the cast in onAttach throws.
 */
public class StockTakeDateFragment extends TitledFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, CalendarPickerView.OnDateSelectedListener {
    /**
     * Set in onAttach and cleared in onDetach. onClick uses it to pass the confirmed choice back.
     */
    private DatePickerListener host;
    private Date selectedDate;
    /**
     * A Boolean so that null can mean no choice yet. onCreateView always ends with it set from the
     * toggle.
     */
    private Boolean beforePicking;
    /**
     * Assigned in onCreateView. The date and toggle listeners enable and disable it, so they
     * depend on the view having been built.
     */
    private Button confirmButton;

    private ToggleButton beforeToggle;

    public interface DatePickerListener {
        void onDateConfirmed(Date date, boolean before);

        Date getSelectedDate();
        Boolean isBeforePicking();
    }

    @Override
    public void onDateSelected(Date date) {
        selectedDate = date;
        // Confirm is enabled only once both a date and the before/after choice are known.
        confirmButton.setEnabled(beforePicking != null && selectedDate != null);
    }

    @Override
    public void onDateUnselected(Date date) {
        // Deselecting disables confirm whatever the toggle shows.
        selectedDate = null;
        confirmButton.setEnabled(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = (DatePickerListener) context;
        selectedDate = host.getSelectedDate();
        // Host values seed the state. A date saved in the instance state replaces the host's date
        // in onCreateView.
        beforePicking = host.isBeforePicking();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        beforePicking = isChecked;
        // beforePicking is now non-null, so only the date decides whether confirm is enabled.
        confirmButton.setEnabled(selectedDate != null);
    }

    @Override
    public void onClick(View v) {
        // Clicks from other views are ignored. The null check repeats the rule that both values
        // are needed, so a click cannot send a missing value.
        if(v == confirmButton) {
            if(selectedDate != null && beforePicking != null)
                host.onDateConfirmed(selectedDate, beforePicking);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // After recreation the saved date wins over the one taken from the host.
        if(savedInstanceState != null && savedInstanceState.containsKey("SelectedDate")) {
            // The bundle holds epoch milliseconds, the same value onSaveInstanceState writes.
            selectedDate = new Date(savedInstanceState.getLong("SelectedDate"));
        }

        View root = inflater.inflate(R.layout.date_picker_fragment2, container, false);
        CalendarPickerView calendar = (CalendarPickerView) root.findViewById(R.id.calendarView);

        Calendar lower = Calendar.getInstance();
        // The range starts pageLimit days before now. For example, pageLimit 7 on the 10th gives
        // the 3rd.
        lower.add(Calendar.DAY_OF_MONTH, 0 - HomeActivity.pageLimit);

        Calendar upper = Calendar.getInstance();
        // The upper bound is one day ahead of the current time.
        upper.add(Calendar.DAY_OF_MONTH, 1);

        Calendar selectedCal = Calendar.getInstance();
        if(selectedDate != null)
            selectedCal.setTime(selectedDate);

        // With no selected date, selectedCal holds the current time and nothing is preselected.
        if(selectedDate == null) {
            // A selected date earlier than the lower bound pulls the range start back to it, so
            // that date stays inside the range.
            calendar.init(selectedCal.before(lower) ? selectedCal.getTime() :
                            lower.getTime(), upper.getTime());
        } else {
            // Example: a selected date 30 days ago with pageLimit 7 starts the range 30 days ago
            // and highlights that date.
            calendar.init(selectedCal.before(lower) ? selectedCal.getTime() :
                            lower.getTime(), upper.getTime())
                            .withSelectedDate(selectedDate);
        }

        calendar.setOnDateSelectedListener(this);

        // This must be assigned before the restored toggle state is applied below. With the
        // listener attached, setChecked calls onCheckedChanged, which uses confirmButton.
        confirmButton = root.findViewById(R.id.confirmButton);
        confirmButton.setOnClickListener(this);

        beforeToggle = root.findViewById(R.id.beforeToggle);
        // Falls back to "before" when the host gives no choice.
        beforeToggle.setChecked(beforePicking != null ? beforePicking : true);
        // Attached after the default is set, so that first setChecked does not call
        // onCheckedChanged. Only the restored value below goes through the listener.
        beforeToggle.setOnCheckedChangeListener(this);

        if(savedInstanceState != null) {
            // A missing key gives true, the same fallback the host default uses above.
            beforeToggle.setChecked(savedInstanceState.getBoolean("BeforePicking", true));
        }

        // Sync the field to the toggle, which holds the final value after the host default and any
        // restored state.
        beforePicking = beforeToggle.isChecked();
        // Sets the final enabled state after any listener call above. beforePicking is set, so a
        // date is all that is needed.
        confirmButton.setEnabled(selectedDate != null);

        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // beforeToggle exists only after onCreateView. The values written here are the ones
        // onCreateView reads on recreation.
        outState.putBoolean("BeforePicking", beforeToggle.isChecked());
        // Only a set date is saved. A missing key means no date on restore.
        if(selectedDate != null)
            outState.putLong("SelectedDate", selectedDate.getTime());
    }

    @Override
    public void onStart() {
        super.onStart();

        AppCompatActivity host = (AppCompatActivity) getActivity();
        if(host == null) return;
        ActionBar bar = host.getSupportActionBar();
        if(bar == null) return;
        // Sets only the subtitle and leaves the title to the host.
        bar.setSubtitle("details");
    }
}
