/*
 * Shows the host's picker schedules in a list and reports the tapped one back. The host, cast to
 * ShiftListener when attached, supplies entries asynchronously through a ResultCallback. onCreate
 * requests them once and loadShifts requests them again on demand, and both clear and refill the
 * shifts list before notifying the adapter.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ShiftListFragment extends TitledListFragment {
    public interface ShiftListener {
        void requestEntries(ResultCallback<List<PickerSchedule>> callback);
        void onShiftSelected(PickerSchedule item);
    }

    private final ArrayList<PickerSchedule> shifts = new ArrayList<>();
    private ShiftListener host;
    private ShiftAdapter adapter;

    /**
     * Renders each schedule into the schedule_entry layout, reusing convertView when given: text1
     * gets the formatted picker title and scheduleEntry gets the entry description.
     */
    class ShiftAdapter extends FilterableAdapter<PickerSchedule> {
        public ShiftAdapter(Context context, List<PickerSchedule> items) {
            super(context, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View result = convertView;

            PickerSchedule entry = getItem(position);

            if(result == null) {
                result = View.inflate(parent.getContext(), R.layout.schedule_entry, null);
            }

            TextView text = result.findViewById(android.R.id.text1);
            text.setText(TitleFormatter.formatTitle(entry.getPicker()));

            text = result.findViewById(R.id.scheduleEntry);
            text.setText(entry.describeEntries());

            return result;
        }
    }

    public void loadShifts() {
        // Skips the reload while detached, since there is no host to ask.
        if(host == null) return;

        host.requestEntries(new ResultCallback<List<PickerSchedule>>() {
            @Override
            public void accept(List<PickerSchedule> items) {
                shifts.clear();
                shifts.addAll(items);
                // The adapter is null until onCreate, so a result arriving earlier only fills the
                // list.
                if(adapter != null) adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        host.onShiftSelected(adapter.getItem(position));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        host = (ShiftListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is constructed over shifts; updates refill that list and then notify the
        // adapter.
        adapter = new ShiftAdapter(getActivity(), shifts);
        adapter.notifyDataSetChanged();
        setListAdapter(adapter);

        // Needs host to be set, which holds because onAttach runs before onCreate in the fragment
        // lifecycle.
        host.requestEntries(new ResultCallback<List<PickerSchedule>>() {
            @Override
            public void accept(List<PickerSchedule> entries) {
                shifts.clear();
                shifts.addAll(entries);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }
}
