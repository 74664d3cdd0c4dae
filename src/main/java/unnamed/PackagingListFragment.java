/*
 * Lists the hire entries of one packaging type for one contact. The arguments carry both GUIDs
 * plus names for the titles, read in onAttach and onCreate. onCreateView asks the host listener to
 * load entries, and the callback refills the shared records list and refreshes the adapter. A row
 * tap passes that entry to openEntry, and the options menu item asks the host to add an entry for
 * the same contact and packaging.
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
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Shows the entries for a packaging block.
 * The list content is provided by the listener.
 */
public class PackagingListFragment extends TitledListFragment {

    private UUID contactGuid;
    private UUID packagingGuid;
    /**
     * Final, so each load copies into this list instead of replacing it.
     */
    private final ArrayList<PackagingHire> records = new ArrayList<>();

    private PackagingAdapter adapter;
    private PackagingListListener listener;

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        PackagingHire hire = adapter.getItem(position);
        listener.openEntry(hire);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // When arguments exist, both ContactGuid and PackagingGuid must be valid UUID strings,
            // or UUID.fromString throws.
            contactGuid = UUID.fromString(arguments.getString("ContactGuid"));
            packagingGuid = UUID.fromString(arguments.getString("PackagingGuid"));
        }

        // The host activity must implement PackagingListListener; otherwise this cast throws
        // ClassCastException.
        listener = (PackagingListListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is not invoked and the add action never appears.
        setHasOptionsMenu(true);
        adapter = new PackagingAdapter(getContext(), records);
        setListAdapter(adapter);

        Bundle arguments = getArguments();
        if (arguments != null) {
            setTitles(
                    arguments.getString("ContactName"),
                    arguments.getString("PackagingName"));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.packaging_list, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Called each time the view is created, so returning to this fragment reloads the entries
        // for the same GUID pair.
        listener.loadEntries(contactGuid, packagingGuid, new ResultCallback<List<PackagingHire>>() {
            @Override
            public void accept(List<PackagingHire> items) {
                // Clearing before adding makes each load a full replacement, so no duplicate rows.
                records.clear();
                records.addAll(items);
                // Skips the refresh if the adapter is not yet built.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });

        return inflater.inflate(R.layout.list_layout, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Add entry is handled only while a host is attached. Otherwise, and for other items, the
        // call falls through to the superclass.
        if (item.getItemId() == R.id.action_delete) {
            if (listener != null) {
                listener.addEntry(contactGuid, packagingGuid);
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    public interface PackagingListListener {

        /**
         * Receives the entry at the tapped row position.
         */
        void openEntry(PackagingHire hire);

        void loadEntries(UUID contactGuid, UUID packagingGuid, ResultCallback<List<PackagingHire>> callback);

        /**
         * Receives the same contact and packaging GUIDs read from the arguments in onAttach.
         */
        void addEntry(UUID contactGuid, UUID packagingGuid);
    }

    class PackagingAdapter extends FilterableAdapter<PackagingHire> {

        PackagingAdapter(Context context, List<PackagingHire> data) {
            super(context, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when no recycled view is supplied; reused rows are overwritten
            // field by field below.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.packaging_list_item, null);
            }
            PackagingHire item = getItem(position);
            TextView dateText = (TextView)convertView.findViewById(R.id.entry_date);
            // Dates go through LocaleDateFormats, while the four amounts use Double.toString, so
            // an opening balance of 5 shows as "5.0".
            dateText.setText(LocaleDateFormats.formatDate(item.date));
            TextView openingBalanceText = (TextView)convertView.findViewById(R.id.opening_balance);
            openingBalanceText.setText(Double.toString(item.openingBalance));
            TextView quantityInText = (TextView)convertView.findViewById(R.id.quantity_in);
            quantityInText.setText(Double.toString(item.quantityIn));
            TextView quantityOutText = (TextView)convertView.findViewById(R.id.quantity_out);
            quantityOutText.setText(Double.toString(item.quantityOut));
            TextView closingBalanceText = (TextView)convertView.findViewById(R.id.closing_balance);
            closingBalanceText.setText(Double.toString(item.closingBalance));
            return convertView;
        }
    }
}
