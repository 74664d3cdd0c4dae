/*
 * Lists the report entries for one count, supplied by the host activity, with a warning text above
 * the list. Each load replaces the contents of a list that the adapter already holds and then
 * refreshes the warning. The warning is shown when the last entry is a Difference. The first load
 * skips zero lines, and the menu's show-empty item reloads with them included. Rows display a
 * label, a weight with the farm's unit, and a date that depends on the entry kind. Tapping a row
 * hands the entry to the host.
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class StockCountListFragment extends TitledListFragment {
    public interface LineCallbacks {
        void loadLines(ResultCallback<List<ReportEntry>> cb, boolean showZeros);
        void selectLine(ReportEntry line);
        String getListTitle();
    }

    private FarmRepository farmProvider;
    private LineCallbacks callbacks;
    private TextView totalsView;
    private LineAdapter adapter;
    /**
     * The adapter wraps this same list, so loads refill it in place.
     */
    private final List<ReportEntry> lines = new ArrayList<>();

    public StockCountListFragment() {
    }

    private void updateWarning() {
        // A load can finish before the view exists; onCreateView calls this again once totalsView
        // is set.
        if (totalsView == null) {
            return;
        }

        if (lines.size() > 0) {
            // The last entry is treated as the total row. A positive difference selects the first
            // message, and zero or negative selects the second.
            ReportEntry total = lines.get(lines.size() - 1);
            if (total.getKind() == ReportEntry.EntryKind.Difference) {
                totalsView.setText(total.getWeight() > 0 ? "Too many booked in to pickers or missing despatch." : "Not enough booked in to pickers or too many despatched.");
                totalsView.setVisibility(View.VISIBLE);
                return;
            }
        }

        totalsView.setText("");
        totalsView.setVisibility(View.GONE);
    }

    private void loadLines(boolean showZeros) {
        callbacks.loadLines(new ResultCallback<List<ReportEntry>>() {
            @Override
            public void accept(List<ReportEntry> results) {
                lines.clear();
                if (results != null) {
                    lines.addAll(results);
                }
                adapter.notifyDataSetChanged();
                setListAdapter(adapter);

                updateWarning();
            }
        }, showZeros);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callbacks = (LineCallbacks)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        farmProvider = ServiceLocatorHolder.getInstance().lookup(FarmRepository.class);
        // The farm is read once here, so the weight unit shown in the rows is fixed for the life
        // of this adapter.
        adapter = new LineAdapter(getActivity(), lines, farmProvider.getFarm());

        loadLines(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.stock_count_list, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stock_count_list, container, false);
        totalsView = (TextView) view.findViewById(android.R.id.text1);
        updateWarning();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.stockCountListShowEmpty) {
            // Detaching the adapter clears the visible rows until the reload delivers. Only
            // onCreate loads with zeros hidden; no menu item switches back.
            setListAdapter((ListAdapter) null);
            loadLines(true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The entry comes from the adapter, which reads the same list used by updateWarning.
        callbacks.selectLine(adapter.getItem(position));
    }

    @Override
    public void onStart() {
        super.onStart();

        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        actionBar.setTitle(callbacks.getListTitle());
    }

    class LineAdapter extends FilterableAdapter<ReportEntry> {
        private final DateFormat dateFormat;
        private final DateFormat timeFormat;
        private final WeightUnit unit;

        public LineAdapter(Context context, List<ReportEntry> records, Farm farm) {
            super(context, records);

            // These formats follow the device's date and time settings for the given context.
            dateFormat = android.text.format.DateFormat.getDateFormat(context);
            timeFormat = android.text.format.DateFormat.getTimeFormat(context);
            unit = farm != null ? farm.getWeightUnit() : null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            // A recycled row already carries its ViewHolder as its tag, which avoids repeating the
            // view lookups.
            if(view == null) {
                view = View.inflate(getActivity(), R.layout.stock_count_entry, null);

                holder = new ViewHolder();
                holder.label = (TextView)view.findViewById(R.id.stockCountEntryLabel);
                holder.quantity = (TextView)view.findViewById(R.id.stockCountEntryQuantity);
                holder.date = (TextView)view.findViewById(R.id.stockCountEntryDate);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            ReportEntry entry = getItem(position);

            // Picking rows show a retrieval date and time only when an end date is set. Estimate
            // and Difference rows show no date. All other kinds show their date without a time.
            if (entry.getKind() == ReportEntry.EntryKind.Picking) {
                holder.label.setText("Picking");

                String text = "";
                if (entry.getEndDate() != null) {
                    text = "Retrieved at " + dateFormat.format(entry.getEndDate()) + " " + timeFormat.format(entry.getEndDate());
                }
                holder.date.setText(text);
            } else {
                holder.label.setText(entry.getReference());
                if (entry.getKind() == ReportEntry.EntryKind.Estimate || entry.getKind() == ReportEntry.EntryKind.Difference) {
                    holder.date.setText("");
                } else {
                    holder.date.setText(dateFormat.format(entry.getDate()));
                }
            }

            // The weight has one decimal place, so 12.34 becomes "12.3" followed by the unit text,
            // or by nothing when there is no farm unit.
            holder.quantity.setText(String.format("%.1f%s", entry.getWeight(), unit != null ? unit : ""));

            return view;
        }

        class ViewHolder {
            private TextView label;
            private TextView quantity;
            private TextView date;

            private ViewHolder() {
            }
        }
    }
}
