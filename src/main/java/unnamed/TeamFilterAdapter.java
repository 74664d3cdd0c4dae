/*
 * An adapter for TeamFilter rows that reuses the base row view and shows or hides a selection icon
 * from each item's selected flag.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Marks selected items with an icon. INVISIBLE rather than GONE keeps the row layout the same for
 * every item.
 */
public class TeamFilterAdapter extends FilterableAdapter<TeamFilter> {
    public TeamFilterAdapter(Context context, List<TeamFilter> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = super.getView(position, convertView, parent);

        TeamFilter item = getItem(position);

        View selected = result.findViewById(R.id.selectedIcon);
        // Visibility is set on every bind, in both directions, so a recycled row never keeps the
        // icon state of the item it showed before.
        selected.setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);

        return result;
    }
}
