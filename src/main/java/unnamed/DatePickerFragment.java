/*
 * Shows a date picker dialog seeded from the "CurrentDate" millisecond argument and passes the
 * picked date to a DateSelectedListener. That listener is the attaching context, or else the
 * parent fragment. It is held only between onAttach and onDetach, so a date set after detaching is
 * dropped. Opening the dialog and picking a date are both logged through Analytics.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends InjectedDialogFragment
        implements DatePickerDialog.OnDateSetListener {

    private DateSelectedListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The context is used when it implements the interface; otherwise the parent fragment is
        // cast, and listener stays null when there is no parent.
        listener = context instanceof DateSelectedListener
                ? (DateSelectedListener) context
                : (DateSelectedListener) getParentFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Analytics.trackFragment(this);
        final Calendar c = Calendar.getInstance();
        // Arguments must be set before the dialog is shown; a missing key reads as 0.
        c.setTimeInMillis(getArguments().getLong("CurrentDate"));
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        Analytics.trackEvent("SelectDate", "Select Year: " + year + " Month:" + month + " Day:" + day);
        return new DatePickerDialog(getContext(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        final Calendar c = Calendar.getInstance();
        // Only the date fields change, so c still carries the current time of day from getInstance
        // when it is passed to DateUtils.startOfDay.
        c.set(year, month, day);
        Analytics.trackEvent("SelectDate", "Selected Year: " + year + " Month:" + month + " Day:" + day);
        if (listener != null) {
            listener.onDateSelected(DateUtils.startOfDay(c.getTime()));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface DateSelectedListener {
        void onDateSelected(Date date);
    }
}
