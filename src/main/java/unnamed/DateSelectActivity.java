/*
 * Base activity that keeps a selected day, shows it on a date button, and lets the user change it
 * from a dialog. The dialog lists that day and the HomeActivity.pageLimit days before it.
 * onInitialize builds the list and wires the button. setDate stores the new date, updates the
 * button and the toolbar color, and notifies every registered DateChangeListener. The toolbar gets
 * one color when the selected day is today and another otherwise, recomputed in setDate and
 * onResume. Listener registration and setDate synchronize on the activity.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.nornemex.farmmanager.ui.HomeActivity;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public abstract class DateSelectActivity extends BaseActivity implements DateListenerRegistry {

    /**
     * List item for the date dialog, where the ArrayAdapter shows its toString. The format is held
     * weakly; if it has been collected, the entry falls back to Date.toString.
     */
    public class DateEntry {
        public Date date;
        public WeakReference<DateFormat> formatRef;
        public DateEntry(DateFormat format, Date date) {
            this.date = date;
            formatRef = new WeakReference<DateFormat>(format);
        }
        public String toString() {
            DateFormat format = formatRef != null ? formatRef.get() : null;
            if (format != null && date != null) {
                return format.format(date);
            } else { // fallback toString
                return date != null ? date.toString() : null;
            }
        }
    }

    private Button dateButton;
    private DateFormat dateFormat;
    /** The currently selected date */
    protected Calendar selectedDate = Calendar.getInstance();
    /** Dates offered in the date selection dialog */
    private final List<DateEntry> history = new ArrayList<>();
    /** Downstream listeners notified when date changes */
    private final ArrayList<DateChangeListener> dateListeners = new ArrayList<>();

    @Override
    public void addDateListener(DateChangeListener listener) {
        synchronized (this) {
            dateListeners.add(listener);
        }
    }

    /** Adds the days before the selected date to the history */
    private void addEarlierDays() {
        // Works on a copy so selectedDate itself does not move; e.g. with pageLimit 3 and the 10th
        // selected, entries for the 9th, 8th and 7th are added, each at start of day.
        Calendar c = Calendar.getInstance();
        c.setTime(selectedDate.getTime());
        for (int i = 0; i < HomeActivity.pageLimit; i++) {
            c.add(Calendar.DAY_OF_MONTH, -1);
            history.add(new DateEntry(dateFormat,
                    DateUtils.startOfDay(c.getTime())));
        }
    }

    protected void onInitialize(Bundle savedInstance) {

        // today's date at start of day
        selectedDate.setTime(DateUtils.startOfDay(selectedDate.getTime()));
        // The medium date format follows the device's locale settings, and this one instance
        // serves the button and every list entry.
        dateFormat = android.text.format.DateFormat.getMediumDateFormat(this);
        // The first entry is the selected date itself; the earlier days from addEarlierDays follow it.
        history.add(new DateEntry(dateFormat, selectedDate.getTime()));
        addEarlierDays();
        dateButton = (Button) findViewById(R.id.dateButton);
        dateButton.setText(dateFormat.format(selectedDate.getTime()));
        getToolbar();

        // The adapter wraps history, so the list is fixed when onInitialize runs; choosing a date
        // does not add entries.
        final ArrayAdapter<DateEntry> adapter = new ArrayAdapter<DateEntry>(this, android.R.layout.simple_list_item_1, history);

        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                AlertDialog.Builder builder = new AlertDialog.Builder(DateSelectActivity.this);
                builder.setTitle(R.string.select_date_title);
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A chosen entry goes through setDate, so listeners are notified just as
                        // for a change made in code.
                        setDate(adapter.getItem(which).date);
                    }
                });
                builder.create().show();
            }
        });
    }

    protected void onPreCreate(Bundle savedInstance) {}

    @Override
    public void removeDateListener(DateChangeListener listener) {
        synchronized (this) {
            dateListeners.remove(listener);
        }
    }

    protected void setDate(Date date) {
        synchronized (this) {
            selectedDate.setTime(date);
            if (dateButton != null) {
                dateButton.setText(dateFormat.format(date));
            }
            // Comparing start-of-day values ignores the time of day: a date on the current
            // calendar day gets ToolbarSelected, any other day gets toolbarStale.
            findViewById(R.id.toolbar)
                    .setBackgroundColor(getResources()
                    .getColor(DateUtils.startOfDay(date)
                            .equals(DateUtils.startOfDay(new Date())) ?
                            R.color.ToolbarSelected : R.color.toolbarStale));

            // The list is iterated directly while the lock is held, so a listener must not add or
            // remove listeners from inside onDateChanged.
            for (DateChangeListener listener : dateListeners) {
                listener.onDateChanged(date);
            }
        }
    }

    protected void onResume() {
        super.onResume();
        // Recomputed on resume, so a day that was current when selected turns to the stale color
        // once the calendar day has passed.
        findViewById(R.id.toolbar)
                .setBackgroundColor(getResources()
                        .getColor(DateUtils.startOfDay(selectedDate.getTime())
                                .equals(DateUtils.startOfDay(new Date())) ?
                                R.color.ToolbarSelected : R.color.toolbarStale));
    }
}
