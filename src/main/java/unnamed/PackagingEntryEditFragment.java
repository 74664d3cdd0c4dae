/*
 * Edits the start, added, used and total figures of one contact's packaging for one date. onCreate
 * reads the ids, names and date from the arguments. onCreateView binds the fields and asks the
 * host for values through loadEntry. Text watchers on start, added and used rewrite the total
 * after each change. The date button opens a DatePickerFragment, and a different date reloads the
 * values. Save parses all four fields, hands them to saveEntry and pops the back stack; Cancel
 * only pops it.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.nornemex.farmmanager.core.DateOnly;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.UUID;

import androidx.fragment.app.FragmentManager;

/**
 * Edits a packaging page entry.
 */
public class PackagingEntryEditFragment extends TitledFragment implements TextWatcher, View.OnClickListener, DatePickerFragment.DateSelectedListener {

    /**
     * Uses the device's date format settings.
     */
    private DateFormat dateFormat;
    /**
     * Formats without grouping, so shown numbers parse back with parseInt.
     */
    private NumberFormat numberFormat;
    /**
     * The host, set in onAttach and cleared in onDetach.
     */
    private EntryEditListener listener;

    private UUID contactGuid;
    private UUID packagingGuid;

    /**
     * Null when the fragment has no arguments.
     */
    private Date date;
    private Button dateButton;

    private TextView startField;
    private TextView addedField;
    private TextView usedField;
    private TextView totalField;

    /**
     * A blank or unparsable field counts as 0. Text outside the int range also counts as 0,
     * because parseInt throws on it. The total is start plus added minus used, e.g. 10 + 5 - 3
     * gives 12.
     */
    private void recalculateTotal() {
        int start = 0;
        int added = 0;
        int used = 0;

        try {
            start = Integer.parseInt(startField.getText().toString());
        } catch (Exception ignore) {
        }

        try {
            added = Integer.parseInt(addedField.getText().toString());
        } catch (Exception ignore) {
        }

        try {
            used = Integer.parseInt(usedField.getText().toString());
        } catch (Exception ignore) {
        }

        // Uses int arithmetic, so a result past the int range wraps around.
        int total = start + added - used;
        totalField.setText(numberFormat.format(total));
    }

    /**
     * A null value is shown as "0".
     */
    private void showValue(Integer value, TextView view) {
        // Formats without grouping, so the text parses back.
        view.setText(value != null ? numberFormat.format(value) : "0");
    }

    private void loadValues(Date currentDate) {
        // The callback may arrive after this returns. Each field it writes fires the text
        // watchers.
        listener.loadEntry(contactGuid, packagingGuid, currentDate, new ResultCallback<EntryValues>() {
            @Override
            public void accept(EntryValues values) {
                showValue(values.start, startField);
                showValue(values.added, addedField);
                showValue(values.used, usedField);

                // A null total keeps the value the watchers just computed. For example, start 10,
                // added 5 and used 3 with no total leaves 12 shown.
                if (values.total != null) {
                    showValue(values.total, totalField);
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement EntryEditListener, otherwise the cast throws.
        listener = (EntryEditListener)context;
    }

    @Override
    public void onClick(View v) {
        // The dialog is shown through the child fragment manager, with the tag datePicker.
        FragmentManager manager = getChildFragmentManager();

        Bundle datePickerArgs = new Bundle();
        // The picker receives the current date as epoch milliseconds. This needs date to have been
        // set from the arguments in onCreate.
        datePickerArgs.putLong("CurrentDate", date.getTime());

        DatePickerFragment dialog = new DatePickerFragment();
        dialog.setArguments(datePickerArgs);
        dialog.show(manager, "datePicker");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dateFormat = android.text.format.DateFormat.getDateFormat(getContext());
        numberFormat = NumberFormat.getNumberInstance();
        // The fields are read back with Integer.parseInt, so no grouping separators
        numberFormat.setGroupingUsed(false);

        Bundle arguments = getArguments();
        // Without arguments the ids and date stay null.
        if (arguments == null) {
            return;
        }

        String contactName = arguments.getString("ContactName");
        String packagingName = arguments.getString("PackagingName");
        // UUID.fromString throws if either guid argument is missing or malformed.
        contactGuid = UUID.fromString(arguments.getString("ContactGuid"));
        packagingGuid = UUID.fromString(arguments.getString("PackagingGuid"));
        // A missing Date argument reads as 0, which gives the epoch.
        date = new DateOnly(new Date(arguments.getLong("Date")));

        setTitles(contactName, packagingName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.packaging_entry_editor, container, false);
        dateButton = (Button)rootView.findViewById(R.id.editor_date);
        startField = (TextView)rootView.findViewById(R.id.editor_start);
        totalField = (TextView)rootView.findViewById(R.id.editor_total);
        addedField = (TextView)rootView.findViewById(R.id.editor_added);
        usedField = (TextView)rootView.findViewById(R.id.editor_used);

        Button cancelButton = (Button)rootView.findViewById(R.id.editor_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without saving, so any edits are dropped.
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.popBackStack();
            }
        });

        Button saveButton = (Button)rootView.findViewById(R.id.editor_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every field is parsed the same way as in recalculateTotal, so blank or
                // unparsable text is saved as 0.
                int start = 0;
                int added = 0;
                int used = 0;
                int total = 0;

                try {
                    start = Integer.parseInt(startField.getText().toString());
                } catch (Exception ignore) {
                }

                try {
                    added = Integer.parseInt(addedField.getText().toString());
                } catch (Exception ignore) {
                }

                try {
                    used = Integer.parseInt(usedField.getText().toString());
                } catch (Exception ignore) {
                }

                try {
                    // Saves the total as shown, whether loaded, recalculated or typed by the user.
                    // It is not recomputed here.
                    total = Integer.parseInt(totalField.getText().toString());
                } catch (Exception ignore) {
                }

                // Called before popping the back stack, while the listener is still attached.
                listener.saveEntry(contactGuid, packagingGuid, date, start, added, used, total);

                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.popBackStack();
            }
        });

        // Throws when date is null, so the fragment needs its arguments.
        dateButton.setText(dateFormat.format(date));
        dateButton.setOnClickListener(this);

        // The watchers are attached before loadValues, so each value the load writes into these
        // fields triggers recalculateTotal.
        startField.addTextChangedListener(this);
        addedField.addTextChangedListener(this);
        usedField.addTextChangedListener(this);

        // Loaded last, after every field and watcher is in place.
        loadValues(date);
        return rootView;
    }

    @Override
    public void onDateSelected(Date newDate) {
        // Picking the same date again keeps the current edits and skips the reload.
        if (newDate.getTime() != date.getTime()) {
            date = newDate;
            dateButton.setText(dateFormat.format(newDate));
            // Reloading overwrites any unsaved edits with the stored values for the new date.
            loadValues(newDate);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Called for the start, added and used fields only. The total field has no watcher, so
        // editing it does not trigger a recalculation.
        recalculateTotal();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Any field may be null, which is then shown as "0".
     */
    public static class EntryValues {
        /**
         * Fields are boxed so a missing value can be null.
         */
        public Integer start;
        public Integer added;
        public Integer used;
        public Integer total;
    }

    /**
     * saveEntry receives the parsed ints with blanks already turned into 0. loadEntry answers
     * through the callback.
     */
    public interface EntryEditListener {
        void saveEntry(UUID contactGuid, UUID packagingGuid, Date currentDate, int start, int added, int used, int total);
        void loadEntry(UUID contactGuid, UUID packagingGuid, Date currentDate, ResultCallback<EntryValues> callback);
    }
}
