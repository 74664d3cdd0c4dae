/*
 * Shows each house row through the filterable base adapter and turns flagged_indicator on or off
 * with house.isFlagged(), using INVISIBLE so the row keeps its space.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class HouseListAdapter extends FilterableAdapter<House> {
    public HouseListAdapter(Context context, List<House> values) {
        super(context, values);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        House house = getItem(position);

        view.findViewById(R.id.flagged_indicator).setVisibility(house.isFlagged() ? View.VISIBLE : View.INVISIBLE);

        return view;
    }
}
