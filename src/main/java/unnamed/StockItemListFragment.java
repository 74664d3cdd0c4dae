/*
 * Shows the CountSummary rows that the attached activity supplies, in one of two row layouts. The
 * activity must implement ItemListHost: onAttach casts it, and onCreate builds the adapter over
 * the shared items list and asks the host for rows. Each load refills that list and redraws it.
 * The options menu toggles crate mode and hide-empty, writing both back to the host. Crate mode is
 * also pushed into the adapter and the title, while hide-empty triggers a reload. onDetach clears
 * host.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the CountSummary rows supplied by the host. The crate-mode and hide-empty toggles are
 * stored on the host.
 */
public class StockItemListFragment extends TitledListFragment {

    /**
     * Set in onAttach and cleared in onDetach. Every host call assumes the fragment is attached.
     */
    private ItemListHost host;
    private ItemAdapter adapter;
    /**
     * Shared with the adapter as its source list. Refill it and then call notifyDataSetChanged to
     * rebuild what is shown.
     */
    private final List<CountSummary> items = new ArrayList<>();

    /**
     * Holds the list title, the crate-mode and hide-empty flags, the row source and the layout
     * choice, none of which the fragment stores itself.
     */
    public interface ItemListHost {
        String getListTitle();

        boolean isCrateMode();

        void setCrateMode(boolean crateMode);

        boolean isHideEmpty();

        void setHideEmpty(boolean hideEmpty);

        /**
         * Delivers rows through the callback, which treats null as an empty list.
         */
        void loadItems(ResultCallback<List<CountSummary>> loadCallback);

        /**
         * A value of true selects the two-line item_list2 layout, which shows only the missing
         * count.
         */
        boolean isCompact();
    }

    class ItemAdapter extends FilterableAdapter<CountSummary> {
        class ItemViewHolder {
            TextView name;
            TextView countLabel;
            TextView weightLabel;
            TextView extraLabel;

            private ItemViewHolder() {
            }
        }

        /**
         * These are copies of the host's flags. getView reads them rather than the host, so they
         * must be set before notifyDataSetChanged.
         */
        private boolean crateMode;
        private boolean compact;

        public ItemAdapter(Context context, List<CountSummary> items) {
            super(context, items);
        }

        // In crate mode shows whole crates, with any remainder in brackets
        private String formatCount(int count, int perCrate, boolean crateMode) {
            // A zero crate size would divide by zero, so the plain count is shown instead.
            // Example: count 17 with 5 per crate gives remainder 2 and 3 crates, shown as "3(2)".
            // A count of 15 gives "3", and a count of -2 gives "0(-2)".
            if (perCrate == 0 || !crateMode) {
                return Integer.toString(count);
            }

            // Java's % keeps the sign of count, so crates rounds toward zero. For example, -7 with
            // 5 per crate gives remainder -2 and crates -1, shown as "-1(-2)".
            int remainder = count % perCrate;
            int crates = (count - remainder) / perCrate;

            if (remainder != 0) {
                return String.format("%s(%s)", crates, remainder);
            }

            return Integer.toString(crates);
        }

        public void setCompact(boolean compact) {
            this.compact = compact;
        }

        public void setCrateMode(boolean crateMode) {
            this.crateMode = crateMode;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            CountSummary summary = getItem(i);

            if (compact) {
                if (view == null) {
                    // Compact views get no holder, so every bind looks up their two text views
                    // again.
                    view = View.inflate(viewGroup.getContext(), R.layout.item_list2, null);
                }
                TextView nameLabel = (TextView) view.findViewById(android.R.id.text1);
                nameLabel.setText(summary.label);

                TextView toHarvestLabel = (TextView) view.findViewById(android.R.id.text2);
                // picked is used as the crate size for every count shown.
                toHarvestLabel.setText(formatCount(summary.missing, summary.picked, crateMode));

            } else {
                ItemViewHolder holder;
                if (view == null) {
                    view = View.inflate(viewGroup.getContext(), R.layout.item_list, null);
                    holder = new ItemViewHolder();
                    holder.name = (TextView) view.findViewById(android.R.id.text1);
                    holder.countLabel = (TextView) view.findViewById(R.id.countLabel);
                    holder.weightLabel = (TextView) view.findViewById(R.id.weightLabel);
                    holder.extraLabel = (TextView) view.findViewById(R.id.extraLabel);
                    view.setTag(holder);
                } else {
                    // Recycled full-layout views carry their holder in the tag.
                    holder = (ItemViewHolder) view.getTag();
                }

                holder.name.setText(summary.label);
                // The three columns show missing, ordered and verified. For example, ordered 12
                // with picked 5 in crate mode shows "2(2)".
                holder.countLabel.setText(formatCount(summary.missing, summary.picked, crateMode));
                holder.weightLabel.setText(formatCount(summary.ordered, summary.picked, crateMode));
                holder.extraLabel.setText(formatCount(summary.verified, summary.picked, crateMode));
            }

            return view;
        }
    }

    private void updateTitle() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // getActivity returns null when the fragment is not attached, and the title is then left
        // unchanged.
        if (activity == null)
            return;

        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar == null)
            return;

        String newTitle = host.getListTitle();

        // The title shows when crate mode is on.
        if (host.isCrateMode()) {
            // For example, the title "Stock" becomes "Stock - crates".
            newTitle += " - crates";
        }
        actionBar.setTitle(newTitle);
    }

    private void loadItems() {
        // The callback may run later. It refills the same list the adapter holds, so the adapter
        // never has to be recreated.
        host.loadItems(new ResultCallback<List<CountSummary>>() {
            @Override
            public void accept(List<CountSummary> countSummaries) {
                StockItemListFragment.this.items.clear();

                if (countSummaries != null) {
                    StockItemListFragment.this.items.addAll(countSummaries);
                }

                // The compact flag is read from the host again on every load.
                StockItemListFragment.this.adapter.setCompact(StockItemListFragment.this.host.isCompact());
                StockItemListFragment.this.adapter.notifyDataSetChanged();
                // The adapter is attached only inside this callback, so the list has no adapter
                // until the first load answers.
                StockItemListFragment.this.setListAdapter(adapter);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This cast throws ClassCastException when the activity does not implement ItemListHost.
        host = (ItemListHost) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Runs after onAttach, so host is already set here.
        adapter = new ItemAdapter(getActivity(), items);
        // Crate mode is read from the host here and afterwards changed only through the menu,
        // which keeps the adapter and the host in step.
        adapter.setCrateMode(host.isCrateMode());
        adapter.notifyDataSetChanged();
        // Loading starts before the view exists, and rows appear once the callback sets the
        // adapter.
        loadItems();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_item_list, menu);

        MenuItem crateMode = menu.findItem(R.id.menu_crate_mode);
        // Check marks are restored from the host each time the menu is built, not kept by the
        // fragment.
        crateMode.setChecked(host.isCrateMode());

        MenuItem hideEmpty = menu.findItem(R.id.menu_hide_empty);
        hideEmpty.setChecked(host.isHideEmpty());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the fragment holds no reference to the activity after detach.
        host = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_crate_mode) {
            // Checkable menu items do not toggle themselves, so the new state is set by hand
            // before use.
            item.setChecked(!item.isChecked());
            host.setCrateMode(item.isChecked());
            if (adapter != null) {
                adapter.setCrateMode(item.isChecked());
                // Rebuilds the rows so the counts are reformatted for the new mode.
                adapter.notifyDataSetChanged();
            }
            updateTitle();
            return true;
        } else if (item.getItemId() == R.id.menu_hide_empty) {
            item.setChecked(!item.isChecked());
            host.setHideEmpty(item.isChecked());
            // Hide-empty has no effect on the adapter. The list is simply reloaded from the host.
            loadItems();
        }

        // Hide-empty still passes the item on to the superclass, while crate mode has already
        // returned true.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The action bar title is set again every time the fragment starts.
        updateTitle();
    }
}
