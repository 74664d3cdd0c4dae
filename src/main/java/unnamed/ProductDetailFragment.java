/*
 * Shows how one product was picked in one house: a leading "Total" row, then the host's picked
 * lines sorted by description. The product and house ids come from the PRODUCT and HOUSE
 * arguments. All counts, names and lines come from the activity through DetailHost and are read
 * once in onCreate. Crate display is taken from the host on attach and stays fixed for the
 * adapter's life. The summary row shows the pack and unit counts passed to the adapter; the other
 * rows show their own quantities, each optionally split into crates by the row's rank.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class ProductDetailFragment extends TitledListFragment {

    public interface DetailHost {

        boolean isShowCrates();
        String getProductName(UUID productId);
        String getHouseName(UUID houseId);

        int getUnitCount(UUID productId, UUID houseId);
        int getPackSize(UUID productId);
        int getPackCount(UUID productId, UUID houseId);

        List<PickingLine> getPickedItems(UUID productId, UUID houseId);

    }

    private UUID productId;
    private UUID houseId;
    private DetailHost host;
    private final List<PickingLine> rows = new ArrayList<>();
    private DetailAdapter adapter;
    private boolean showCrates;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The attaching activity must implement DetailHost, or this cast throws.
        host = (DetailHost)activity;
        // Read once; a later change on the host is not seen by this fragment.
        showCrates = host.isShowCrates();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold UUIDs under the keys "PRODUCT" and "HOUSE".
        productId = (UUID)getArguments().getSerializable("PRODUCT");
        houseId = (UUID)getArguments().getSerializable("HOUSE");
        // Cleared first so a rebuild of the list never keeps earlier rows.
        rows.clear();
        int unitCount = host.getUnitCount(productId, houseId);
        int packCount = host.getPackCount(productId, houseId);
        // Leading summary row
        PickingLine line = new PickingLine();
        line.setUnit("Total");
        line.setDescription("");
        // The summary row's rank is the product's pack size, and the adapter uses it to split both
        // totals into crates.
        line.setRank(host.getPackSize(productId));
        // Stored on the row, but the adapter shows packCount and unitCount on row 0 instead.
        line.setQuantity(unitCount);
        rows.add(line);
        List<PickingLine> lines = host.getPickedItems(productId, houseId);
        // Sorts the list the host returned in place, by description; a null description makes
        // compareTo throw.
        Collections.sort(lines, new Comparator<PickingLine>() {

            @Override
            public int compare(PickingLine lhs, PickingLine rhs) {
                return lhs.getDescription().compareTo(rhs.getDescription());
            }

        });
        // Added after the summary row, so the summary stays at index 0, where getView expects it.
        rows.addAll(lines);
        adapter = new DetailAdapter(getActivity(), rows, showCrates, packCount, unitCount);
        adapter.notifyDataSetChanged();
        setListAdapter(adapter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        ((AppCompatActivity)getActivity()).getSupportActionBar().setSubtitle(host.getHouseName(houseId) + " - " +
                                                                 host.getProductName(productId) +
                                                                 (showCrates ? " - crates" : ""));
    }

    class DetailAdapter extends FilterableAdapter<PickingLine> {

        private final int packCount;
        private final int unitCount;
        private final boolean showCrates;

        public DetailAdapter(Context context, List<PickingLine> source, boolean showCrates, int packCount, int unitCount) {
            super(context, source);
            this.packCount = packCount;
            this.unitCount = unitCount;
            this.showCrates = showCrates;
        }

        // Shows whole crates with the leftover units in brackets
        private String formatQuantity(int quantity, int rank, boolean showCrates) {
            if (rank == 0 || !showCrates)
                return Integer.toString(quantity);
            int remainder = quantity % rank;
            int packs = (quantity - remainder) / rank;
            if (remainder > 0)
                return String.format("%s(%s)", packs, remainder);
            return Integer.toString(packs);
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
            PickingLine item = getItem(position);
            // Row 0 has an empty description, so its title is " Total".
            holder.titleView.setText(item.getDescription() + " " + item.getUnit());
            if (position == 0) {
                // Row 0 puts packCount in the third column and unitCount in the first, both split
                // by the pack size. When unitCount is 0, the first column and both labels are
                // hidden. Example: packCount 14 with pack size 6 in crate mode shows "2(2)".
                holder.thirdColumn.setText(formatQuantity(packCount, item.getRank(), showCrates));
                holder.firstColumn.setText(formatQuantity(unitCount, item.getRank(), showCrates));
                holder.firstColumn.setVisibility(unitCount == 0 ? View.GONE : View.VISIBLE);
                holder.secondColumn.setVisibility(unitCount == 0 ? View.GONE : View.VISIBLE);
                holder.fourthColumn.setVisibility(unitCount == 0 ? View.GONE : View.VISIBLE);
            } else {
                // Picked lines show only their own quantity in the third column.
                holder.firstColumn.setVisibility(View.GONE);
                holder.secondColumn.setVisibility(View.GONE);
                holder.fourthColumn.setVisibility(View.GONE);
                holder.thirdColumn.setText(formatQuantity(item.getQuantity(), item.getRank(), showCrates));
            }
            return convertView;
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
