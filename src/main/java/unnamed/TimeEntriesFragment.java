/*
 * Lists the time entries of the host's current time card, forwards taps to the host and deletes an
 * entry after a long-press confirmation. The time card is fetched once from the host in onCreate;
 * when it is null, no adapter is set and onStart leaves the subtitle alone. The adapter is built
 * over the card's own entry list, so a deletion removes the entry from that list, tells the host,
 * then refreshes the adapter.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

public class TimeEntriesFragment extends TitledListFragment {
    public interface TimeEntriesListener {
        void onEntryUpdated(TimeEntry entry);
        void onEntryDeleted(TimeEntry entry);
        void onEntrySelected(TimeEntry entry);
        PickerSchedule getTimeCard();
        void onAddEntry();
    }

    private TimeEntriesListener host;
    private PickerSchedule timeCard;
    private TimeEntryAdapter adapter;

    /**
     * Each row shows the PickerSchedule description of one entry in text1 of the time_entry
     * layout, inflating the layout only when no recycled view is given.
     */
    class TimeEntryAdapter extends FilterableAdapter<TimeEntry> {
        public TimeEntryAdapter(Context context, List<TimeEntry> items) {
            super(context, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View result = convertView;

            TimeEntry entry = getItem(position);

            if(result == null) {
                result = View.inflate(parent.getContext(), R.layout.time_entry, null);
            }

            TextView text = result.findViewById(android.R.id.text1);
            text.setText(PickerSchedule.describe(entry));

            return result;
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        host.onEntrySelected(adapter.getItem(position));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = (TimeEntriesListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once here, so a different card returned by the host later is not picked up until
        // the fragment is created again.
        timeCard = host.getTimeCard();
        if(timeCard != null) {
            adapter = new TimeEntryAdapter(getActivity(), timeCard.getEntries());
            adapter.notifyDataSetChanged();
            setListAdapter(adapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list view comes from the superclass layout, found by android.R.id.list; a null view
        // leaves nothing to wire.
        View result = super.onCreateView(inflater, container, savedInstanceState);

        if(result != null) {
            ListView listView = result.findViewById(android.R.id.list);
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                    builder.setTitle("Delete");
                    builder.setMessage("Delete this time entry?");
                    builder.setPositiveButton(getText(android.R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The entry is fetched before removal, because afterwards the position
                            // points at the next entry or is out of range.
                            TimeEntry entry = adapter.getItem(position);

                            // Removal happens on the card's list, not through the adapter, so the
                            // notifyDataSetChanged call afterwards is what updates the rows.
                            timeCard.getEntries().remove(position);
                            host.onEntryDeleted(entry);
                            adapter.notifyDataSetChanged();
                        }
                    });
                    builder.setNegativeButton(getText(android.R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();

                    // Returning true consumes the long press, so it does not also count as an item
                    // click.
                    return true;
                }
            });
        }

        return result;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        if(timeCard != null) {
            // This local shadows the host field and refers to the activity, not the listener.
            AppCompatActivity host = (AppCompatActivity) getActivity();

            ActionBar bar = host.getSupportActionBar();
            bar.setSubtitle(TitleFormatter.formatTitle(timeCard.getPicker()));
        }
    }
}
