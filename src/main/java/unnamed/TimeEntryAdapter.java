/*
 * Lists picking records, each row showing its creation time in the device's time format and its
 * quantity.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class TimeEntryAdapter extends BaseAdapter {

    private final List<PickingRecord> entries;
    /**
     * Keyed by product guid; when guids repeat, the last product in the list wins, and the
     * products list must not be null.
     */
    private final HashMap<UUID, Product> entriesById = new HashMap<>();
    private final Context context;
    private final DateFormat timeFormat;

    public TimeEntryAdapter(Context context, List<Product> products, List<PickingRecord> entries) {
        for (Product itemClass : products)
            entriesById.put(itemClass.getGuid(), itemClass);

        this.entries = entries;
        this.context = context;
        // The device's 12- or 24-hour setting is read once here, so a later change shows only in a
        // new adapter.
        timeFormat = android.text.format.DateFormat.getTimeFormat(context);
    }

    @Override
    public int getCount() {
        // A null entries list shows as an empty list.
        return entries == null ? 0 : entries.size();
    }

    @Override
    public Object getItem(int i) {
        return entries.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null)
            view = View.inflate(context, R.layout.picking_time_items, null);

        TextView timeLabel = (TextView) view.findViewById(R.id.timeLabel);
        TextView quantityLabel = (TextView) view.findViewById(R.id.quantityLabel);

        PickingRecord entry = entries.get(i);
        timeLabel.setText(timeFormat.format(entry.getCreatedTime()));
        // %1$d needs an integer type, so getQuantity must return one.
        quantityLabel.setText(String.format("%1$d", entry.getQuantity()));

        return view;
    }

}
