/*
 * Shows a filtered copy of a source list in simple spinner rows, keeping items whose toString
 * contains the filter text, ignoring case. setFilter stores the lowercased filter and triggers
 * notifyDataSetChanged, which rebuilds the visible list from the source before notifying
 * observers. The visible list stays empty until notifyDataSetChanged or setFilter is first called.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class FilterableAdapter<T> extends BaseAdapter {

    /**
     * Held in lowercase so matches can compare it against lowercased item text.
     */
    protected String filter;
    private final Context context;
    private final List<T> items = new ArrayList<>();
    private final List<T> sourceItems;

    public FilterableAdapter(Context context, List<T> sourceItems) {
        this.context = context;
        this.sourceItems = sourceItems;
    }

    public void setFilter(String filter) {
        this.filter = filter;

        if (this.filter != null) {
            this.filter = filter.toLowerCase();
        }

        notifyDataSetChanged();
    }

    // Hook for subclasses, called when the filter matches nothing
    protected void onResultsEmpty(List<T> filteredResults) {

    }

    protected boolean hasFilter() {
        return this.filter != null && this.filter.length() > 0;
    }

    protected boolean matches(String filter, T item) {
        // Example: filter "cow" keeps "Brown Cow" and drops "Sheep"; a null or empty filter
        // matches everything.
        return filter == null || filter.length() == 0 || item.toString().toLowerCase().contains(filter);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions in the filtered list, so they change when the filter does.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = View.inflate(context, R.layout.simple_spinner_item, null);
        }

        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        textView.setText(items.get(i).toString());

        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        try {
            // The list is rebuilt from scratch on every call, and the finally block makes sure
            // observers are notified even on the early return when there is no filter.
            items.clear();

            if (!hasFilter()) {
                if (sourceItems != null) {
                    items.addAll(sourceItems);
                }
                return;
            }

            if (sourceItems != null) {
                for (T item : sourceItems) {
                    if (!matches(filter, item)) continue;
                    items.add(item);
                }
            }

            // This is reached only with a non-empty filter, so the hook fires when nothing matches
            // but not for an empty source with no filter.
            if (items.size() == 0) {
                onResultsEmpty(items);
            }
        } finally {
            super.notifyDataSetChanged();
        }
    }
}
