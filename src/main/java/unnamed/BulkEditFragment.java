/*
 * Shows the host's pending picker schedules as a multiple-choice list and sends the ticked ones
 * back to the host. onAttach must run before onCreate, because onCreate reads the pending records
 * through the listener it stores. The records are copied once into a local list that backs the
 * adapter. Each row click re-enables or disables Next from the current tick count. Next gathers
 * the ticked positions and passes those schedules to showPendingRecords.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the host's pending picker schedules with a check box each. Next hands the ticked
 * schedules to the host, which opens the edit screen for them.
 */
public class BulkEditFragment extends TitledListFragment {
    /**
     * getPendingRecords is read once per fragment creation. showPendingRecords gets only the
     * ticked subset, in list order.
     */
    public interface BulkEditListener {
        List<PickerSchedule> getPendingRecords();
        void showPendingRecords(List<PickerSchedule> records);
    }

    private BulkEditListener listener;
    /**
     * A snapshot of the host's list, so records the host adds later do not appear here.
     */
    private final List<PickerSchedule> records = new ArrayList<>();
    private BulkEditAdapter adapter;
    private Button confirmButton;

    class BulkEditAdapter extends FilterableAdapter<PickerSchedule> {
        public BulkEditAdapter(Context context, List<PickerSchedule> items) {
            super(context, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View result = convertView;

            PickerSchedule entry = getItem(position);

            // Reuses the recycled row and inflates only when none is given.
            if(result == null) {
                result = View.inflate(parent.getContext(), R.layout.bulk_edit_entry, null);
            }

            // "sticker - name", then one line per existing entry of the day.
            CharSequence entries = entry.describeEntries();
            TextView text = result.findViewById(android.R.id.text1);
            text.setText(entries.length() == 0 ? TitleFormatter.formatTitle(entry.getPicker())
                    : TitleFormatter.formatTitle(entry.getPicker()) + "\n" + entries);

            return result;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement BulkEditListener, otherwise the cast throws.
        listener = (BulkEditListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relies on the listener set in onAttach. It is copied rather than shared.
        records.addAll(listener.getPendingRecords());
        adapter = new BulkEditAdapter(getActivity(), records);
        adapter.notifyDataSetChanged();
        setListAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bulk_edit_fragment, container, false);

        confirmButton = (Button) rootView.findViewById(R.id.bulk_edit_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ticked schedules, in list order.
                List<PickerSchedule> selected = new ArrayList<>();
                // Check state is kept only because onViewCreated switches the list to multiple
                // choice. Positions never ticked read as false.
                SparseBooleanArray checked = getListView().getCheckedItemPositions();
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (checked.get(i)) {
                        selected.add(adapter.getItem(i));
                    }
                }
                listener.showPendingRecords(selected);
            }
        });
        // Enabled once at least one picker is ticked.
        confirmButton.setEnabled(false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // In multiple-choice mode each click toggles a row's check, so onListItemClick sees the
        // updated count.
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Recomputed on every click, so unticking the last row disables Next again.
        confirmButton.setEnabled(l.getCheckedItemCount() > 0);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the host reference once the fragment leaves it.
        listener = null;
    }
}
