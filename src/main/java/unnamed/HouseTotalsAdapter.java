/*
 * Lists house totals and lets the user edit each quantity with one or two number pickers. Each row
 * is a PickingHouseTotal, paired with the Product that has its product GUID. setPickings fills a
 * GUID-keyed product map, and until that map holds a product the list reports no rows. For a
 * product with a positive crate size, the stored unit quantity is split into whole crates and
 * leftover units. Any picker change recombines the two, writes the sum into the row object and
 * notifies the listener.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nornemex.farmmanager.ui.NumberPicker;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class HouseTotalsAdapter extends BaseAdapter {

    public interface TotalsListener {

        void onQuantityChanged(PickingHouseTotal item);

    }

    /**
     * Products keyed by GUID; getView looks up each row's product here, so every row's product
     * GUID must be present in the map.
     */
    private final HashMap<UUID, Product> items = new HashMap<>();
    /**
     * Stored as passed, without copying, so changes the caller makes to this list show on the next
     * refresh.
     */
    private final List<PickingHouseTotal> rows;
    private final TotalsListener listener;

    public HouseTotalsAdapter(TotalsListener listener, List<PickingHouseTotal> rows) {
        this.rows = rows;
        this.listener = listener;
    }

    /**
     * Replaces the whole map; for a duplicate GUID the later product wins. The adapter is not
     * notified here, so the caller refreshes the list itself.
     */
    public void setPickings(List<Product> items) {
        this.items.clear();
        for (Product p : items) {
            this.items.put(p.getGuid(), p);
        }
    }

    @Override
    public int getCount() {
        // Nothing is shown until the products are known
        if (items.size() == 0)
            return 0;
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index serves as the id, so ids do not follow a row when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates and caches the child views only for a new view; a recycled view reuses the
        // ViewHolder stored in its tag.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.house_totals_list_item, null);
            ViewHolder holder = new ViewHolder();
            holder.nameText = (TextView)convertView.findViewById(R.id.text_product);
            holder.wholePicker = (NumberPicker)convertView.findViewById(R.id.picker_quantity);
            holder.countText = (TextView)convertView.findViewById(R.id.text_count);
            holder.packPicker = (NumberPicker)convertView.findViewById(R.id.picker_packs);
            holder.packLabel = (TextView)convertView.findViewById(R.id.label_packs);
            convertView.setTag(holder);
        }
        final PickingHouseTotal total = rows.get(position);
        final Product product = items.get(total.getProductGuid());
        int quantity = total.getQuantity();
        final ViewHolder holder = (ViewHolder)convertView.getTag();
        holder.nameText.setText(total.getLabel());
        // Crate controls appear only when the product has crates of positive size; the same test
        // guards the divisions below against a zero crate size.
        if (product.isHasCrate() && product.getCrateQuantity() > 0) {
            holder.countText.setVisibility(View.VISIBLE);
            holder.packPicker.setVisibility(View.VISIBLE);
            holder.packLabel.setVisibility(View.VISIBLE);
            holder.countText.setText("x" + Integer.toString(product.getCrateQuantity()));
        } else {
            holder.countText.setVisibility(View.GONE);
            holder.packPicker.setVisibility(View.GONE);
            holder.packLabel.setVisibility(View.GONE);
        }

        // Listeners are removed before values are set, so filling a recycled row cannot reach
        // callbacks still bound to the row it showed before.
        holder.wholePicker.setOnValueChangedListener(null);
        holder.wholePicker.setValue(total.getQuantity());
        holder.packPicker.setOnValueChangedListener(null);
        holder.wholePicker.setOnValueChangedListener(null);

        // Split the quantity into whole crates and the remaining units
        if (product.isHasCrate() && product.getCrateQuantity() > 0) {
            // Example: 27 units with a crate size of 12 give 2 crates, and 27 - 24 = 3 units are
            // left for the whole picker.
            int packs = quantity / product.getCrateQuantity();
            quantity -= packs * product.getCrateQuantity();
            holder.packPicker.setValue(packs);
            // Recombines from both pickers rather than from newQuantity: crates times crate size
            // plus leftover units, with fractions cut off by the int casts. Example: 2 crates and
            // 3 units at size 12 store 27.
            holder.packPicker.setOnValueChangedListener(new NumberPicker.OnValueChangedListener() {

                @Override
                public void onValueChanged(double newQuantity) {
                    int pendingQuantity = 0;
                    if (product.isHasCrate() && product.getCrateQuantity() > 0)
                        pendingQuantity = (int)(holder.packPicker.getValue() * product.getCrateQuantity());
                    pendingQuantity += (int)holder.wholePicker.getValue();
                    total.setQuantity(pendingQuantity);
                    listener.onQuantityChanged(total);
                }

            });
        }


        // Without crates, quantity is never reduced, so this picker shows the full total.
        holder.wholePicker.setValue(quantity);
        // Same recombination as the crate picker; for a product without crates only this picker's
        // value counts.
        holder.wholePicker.setOnValueChangedListener(new NumberPicker.OnValueChangedListener() {

            @Override
            public void onValueChanged(double newQuantity) {
                int pendingQuantity = 0;
                if (product.isHasCrate() && product.getCrateQuantity() > 0)
                    pendingQuantity = (int)(holder.packPicker.getValue() * product.getCrateQuantity());
                pendingQuantity += (int)holder.wholePicker.getValue();
                total.setQuantity(pendingQuantity);
                listener.onQuantityChanged(total);
            }

        });
        return convertView;
    }

    class ViewHolder {

        TextView nameText;
        NumberPicker wholePicker;
        TextView countText;
        NumberPicker packPicker;
        TextView packLabel;

    }

}
