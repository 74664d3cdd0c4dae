/*
 * Binds picking areas to rows that show each label, a divider for confirmed areas and a number
 * picker for the quantity. The picker shows either the raw area or the area divided by windowSize.
 * Each edit writes the converted value back into the PickingArea and then tells the listener.
 * setFilter builds a lower-cased substring match into filteredAreas, and every list accessor
 * switches to that copy while a filter is set.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nornemex.farmmanager.ui.NumberPicker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AreaListAdapter extends BaseAdapter {

    /**
     * filteredAreas is rebuilt only by setFilter, so later changes to areas show in a filtered
     * list only after the next setFilter call.
     */
    private final List<PickingArea> areas, filteredAreas;
    private final AreaQuantityListener listener;
    private String filter;
    private boolean useWindows;
    /**
     * Used as a divisor in getView; PickingAreaFragment replaces 0 with 1 before passing it here.
     */
    private double windowSize;

    public AreaListAdapter(List<PickingArea> areas, AreaQuantityListener listener, boolean useWindows, double windowSize) {
        if (areas == null)
            throw new IllegalArgumentException("Area");

        this.useWindows = useWindows;
        this.windowSize = windowSize;
        this.areas = areas;
        filteredAreas = new ArrayList<>();
        this.listener = listener;
    }

    public void setFilter(String filter) {
        // Reset first, so an empty or null filter leaves filter null and the full list in use. For
        // example "Row" becomes "row" and matches the label "North Row 3".
        this.filter = null;
        filteredAreas.clear();

        if (!TextUtils.isEmpty(filter)) {
            this.filter = filter.toLowerCase(Locale.getDefault());

            for (PickingArea item : areas)
                if (item.getLabel().toLowerCase(Locale.getDefault()).contains(this.filter))
                    filteredAreas.add(item);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (TextUtils.isEmpty(filter) ? areas : filteredAreas).size();
    }

    @Override
    public Object getItem(int position) {
        return (TextUtils.isEmpty(filter) ? areas : filteredAreas).get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in whichever list is active, so they shift when the filter changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        if (row == null) {
            row = View.inflate(parent.getContext(), R.layout.fragment_picking_areas_item, null);

            ViewHolder holder = new ViewHolder();
            holder.label = (TextView) row.findViewById(R.id.label);
            holder.picker = (NumberPicker) row.findViewById(R.id.picker);
            holder.divider = row.findViewById(R.id.divider);

            row.setTag(holder);
        }

        final PickingArea area = (TextUtils.isEmpty(filter) ? areas : filteredAreas).get(position);
        ViewHolder holder = (ViewHolder) row.getTag();

        holder.label.setText(area.getLabel());
        holder.divider.setVisibility(area.isConfirmed() ? View.VISIBLE : View.GONE);
        // Detached before setValue so that, on a recycled row, the previous area's listener cannot
        // receive this row's value.
        holder.picker.setOnValueChangedListener(null);
        // With windowSize 4, an area of 20 shows as 5; picking 6 then stores 24.
        holder.picker.setValue(useWindows ? area.getArea() / windowSize : area.getArea());
        holder.picker.setOnValueChangedListener(new NumberPicker.OnValueChangedListener() {
            @Override
            public void onValueChanged(double value) {
                if(useWindows)
                    area.setArea(value * windowSize);
                else
                    area.setArea(value);

                listener.onQuantityChanged(area);
            }
        });


        return row;
    }

    public interface AreaQuantityListener {
        void onQuantityChanged(PickingArea area);
    }

    class ViewHolder {
        TextView label;
        NumberPicker picker;
        View divider;

        private ViewHolder() {}
    }
}
