/*
 * Shows one page of the picking overview: the product totals and title that the host activity
 * returns for the page index in ARG_POSITION, with clicks forwarded to the host. The fragment is
 * on the shared event bus from onCreate to onDestroy. Each PickingOverview event reloads the title
 * and items from the host, and each Toggle event switches the adapter between plain units and
 * crate display. The items list belongs to this fragment and is handed to the adapter, so
 * refilling it and notifying the adapter redraws the rows. Page 0 is the total page, and its rows
 * are disabled.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class PickingListFragment extends TitledListFragment {

    /**
     * Argument key for the page index; every host call made here passes this index.
     */
    public static final String ARG_POSITION = "POSITION";

    /**
     * Implemented by the activity; onAttach casts the context to it, so any other context throws
     * ClassCastException.
     */
    public interface ListHost {

        boolean isCrateMode();
        boolean isWithPacks();
        List<ProductTotal> getItems(int position);
        String getTitle(int position);
        void onItemSelected(ProductTotal item, int position);

    }

    private EventBus eventBus;
    private ListHost host;
    private final List<ProductTotal> items = new ArrayList<ProductTotal>();
    private PickingItemAdapter adapter;

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Passes the tapped total with this page's index; rows on page 0 are disabled, so their
        // taps do not arrive here.
        host.onItemSelected(adapter.getItem(position), getArguments().getInt(ARG_POSITION));
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        host = (ListHost)activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ServiceLocator serviceLocator = ServiceLocatorHolder.getInstance();
        // Registering in onCreate means events are received until onDestroy, including while no
        // view exists.
        eventBus = serviceLocator.lookup(EventBus.class);
        eventBus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = View.inflate(container.getContext(), R.layout.picking_list_layout, null);
        TextView title = (TextView)view.findViewById(android.R.id.text1);
        title.setText(host.getTitle(getArguments().getInt(ARG_POSITION)));
        // Cleared and refilled rather than replaced, because this same list object is passed to
        // the adapter below.
        items.clear();
        items.addAll(host.getItems(getArguments().getInt(ARG_POSITION)));
        adapter = new PickingItemAdapter(getActivity(), items, host.isWithPacks(), getArguments().getInt(ARG_POSITION));
        // The initial crate mode comes from the host; later changes arrive as Toggle events.
        adapter.setCrateMode(host.isCrateMode());
        adapter.notifyDataSetChanged();
        setListAdapter(adapter);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (eventBus != null) eventBus.unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference once the fragment is detached.
        host = null;
    }

    @Subscribe
    public void pickingOverviewResponse(PickingOverview response) {
        // The title is set only when a view exists, but the items are refilled either way.
        if (getView() != null)
            ((TextView)getView().findViewById(android.R.id.text1)).setText(host.getTitle(getArguments().getInt(ARG_POSITION)));
        items.clear();
        items.addAll(host.getItems(getArguments().getInt(ARG_POSITION)));
        // Overviews can arrive before the view, and with it the adapter, exists.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void pickingOverviewViewChanged(Toggle crates) {
        // Before the view exists there is no adapter and the toggle is skipped; onCreateView then
        // reads the crate mode from the host.
        if (adapter != null) {
            adapter.setCrateMode(crates.getEnabled());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Rows of product totals: the picked quantity always, and the checked quantity with its label
     * columns only when withPacks is set.
     */
    class PickingItemAdapter extends FilterableAdapter<ProductTotal> {

        private final boolean withPacks;
        /**
         * The page index, which getView's and isEnabled's parameters of the same name shadow.
         */
        private final int position;
        private boolean crateMode;

        PickingItemAdapter(Context context, List<ProductTotal> source, boolean withPacks, int position) {
            super(context, source);
            this.withPacks = withPacks;
            this.position = position;
        }

        // Shows whole crates with the leftover units in brackets
        private String formatQuantity(int quantity, int rank, boolean showCrates) {
            if (rank == 0 || !showCrates)
                return Integer.toString(quantity);
            // Example: 27 units with rank 12 give remainder 3 and 2 packs, shown as "2(3)"; 24
            // units give "2". A rank of 0, or crate mode off, prints the raw units.
            int remainder = quantity % rank;
            int packs = (quantity - remainder) / rank;
            if (remainder > 0)
                return String.format("%s(%s)", packs, remainder);
            return Integer.toString(packs);
        }

        void setCrateMode(boolean enabled) {
            crateMode = enabled;
        }

        // Items on the total page (page 0) are not clickable
        @Override
        public boolean areAllItemsEnabled() {
            return (position != 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.product_detail_list_item, null);
                ViewHolder holder = new ViewHolder();
                holder.titleView = (TextView)convertView.findViewById(android.R.id.text1);
                holder.firstColumn = (TextView)convertView.findViewById(R.id.text_checked);
                holder.secondColumn = (TextView)convertView.findViewById(R.id.static_checked);
                holder.thirdColumn = (TextView)convertView.findViewById(R.id.text_not_picked);
                holder.fourthColumn = (TextView)convertView.findViewById(R.id.static_column);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder)convertView.getTag();
            ProductTotal item = getItem(position);
            holder.titleView.setText(item.getName());
            // The picked quantity goes in the third column on every row.
            holder.thirdColumn.setText(formatQuantity(item.getPickedQty(), item.getRank(), crateMode));
            // The checked quantity and the static label columns are shown only on pages built with
            // packs; otherwise they are hidden.
            if (withPacks) {
                holder.firstColumn.setText(formatQuantity(item.getCheckedQty(), item.getRank(), crateMode));
                holder.firstColumn.setVisibility(View.VISIBLE);
                holder.secondColumn.setVisibility(View.VISIBLE);
                holder.fourthColumn.setVisibility(View.VISIBLE);
            } else {
                holder.firstColumn.setVisibility(View.GONE);
                holder.secondColumn.setVisibility(View.GONE);
                holder.fourthColumn.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public boolean isEnabled(int position) {
            // Same page rule as areAllItemsEnabled; this.position is needed because the parameter
            // shadows the field.
            return (this.position != 0);
        }

        class ViewHolder {

            TextView titleView;
            TextView firstColumn;
            TextView secondColumn;
            TextView thirdColumn;
            TextView fourthColumn;

        }

    }

}
