/*
 * Shows a single-selection calendar limited to a short window ending tomorrow, preselects the
 * host's current date, and hands the chosen date back to the host when the done menu item is
 * tapped. The host activity supplies and receives the date through DateListener, which is captured
 * in onAttach and cleared in onDetach, and onStart sets the support action bar title.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.nornemex.farmmanager.ui.HomeActivity;
import com.squareup.timessquare.CalendarPickerView;

import java.util.Calendar;
import java.util.Date;

public class DateSelectFragment extends TitledFragment {

    private CalendarPickerView calendarView;
    private MenuItem doneItem;
    private DateListener listener;
    private DatePicker.OnDateChangedListener dateChangedListener;

    /**
     * The host activity must implement this: getDate seeds the initial selection and setDate
     * receives the user's pick.
     */
    public interface DateListener {
        Date getDate();

        void setDate(Date date);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement DateListener.
        listener = (DateListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_date_select, menu);
        doneItem = menu.findItem(R.id.menu_done);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_calendar, container, false);

        calendarView = (CalendarPickerView) rootView.findViewById(R.id.calendar_view);
        Calendar lastMonth = Calendar.getInstance();
        // The range starts pageLimit - 1 days before today, at midnight; with a pageLimit of 7
        // that is six days before today.
        lastMonth.add(Calendar.DAY_OF_MONTH, 0 - (HomeActivity.pageLimit - 1));
        lastMonth.set(Calendar.HOUR_OF_DAY, 0);
        lastMonth.set(Calendar.MINUTE, 0);
        lastMonth.set(Calendar.SECOND, 0);
        lastMonth.set(Calendar.MILLISECOND, 0);

        Calendar nextMonth = Calendar.getInstance();
        // The end of the range is tomorrow, passed to init as the maximum date.
        nextMonth.add(Calendar.DAY_OF_MONTH, 1);
        nextMonth.set(Calendar.HOUR, 0);
        nextMonth.set(Calendar.MINUTE, 0);
        nextMonth.set(Calendar.SECOND, 0);
        nextMonth.set(Calendar.MILLISECOND, 0);

        // Fall back to today when the current date lies outside the selectable range
        Date today = new Date();
        Date todaysDate = listener.getDate();
        // Example: with a range reaching six days back, a stored date from eight days ago is
        // earlier than lastMonth and is replaced by now, and so is any stored date later than the
        // present moment.
        if (todaysDate.getTime() > today.getTime() || todaysDate.getTime() < lastMonth.getTimeInMillis()) {
            todaysDate = today;
        }

        Calendar todaysCalendar = Calendar.getInstance();
        todaysCalendar.setTime(todaysDate);

        // Single mode means getSelectedDate in onOptionsItemSelected returns the one chosen day.
        calendarView.init(lastMonth.getTime(), nextMonth.getTime())
                .withSelectedDate(todaysDate)
                .inMode(CalendarPickerView.SelectionMode.SINGLE);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_done) {
            // The done item is consumed even when the view or listener is gone, and in that case
            // nothing is reported.
            if (calendarView != null && listener != null) {
                listener.setDate(calendarView.getSelectedDate());
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The activity must be an AppCompatActivity.
        AppCompatActivity host = (AppCompatActivity) getActivity();
        ActionBar actionBar = host.getSupportActionBar();
        actionBar.setTitle(R.string.select_date);
    }
}
