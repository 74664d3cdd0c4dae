/*
 * Shows a list of count summaries supplied by the host activity, one label and one count per row,
 * with two menu toggles. "Show crates" makes each count display as whole crates plus loose units.
 * "Show empty" stores a setting and then reloads the list. The host must implement CrateCallbacks,
 * since it is read from the attached context. The host loads the records and keeps both settings,
 * and this fragment reads them back for the menu checks and the title. Each reload refills one
 * list that the adapter already holds, then redraws it.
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

public class CrateListFragment extends TitledListFragment {
    public interface CrateCallbacks {
        void loadRecords(ResultCallback<List<CountSummary>> cb);
        String getRecordTitle();
        boolean isCrateMode();
        boolean isHideEmpty();
        void setHideEmpty(boolean value);
        void setCrateMode(boolean value);
    }

    private CrateCallbacks callbacks;
    private CrateAdapter adapter;
    /**
     * The adapter is built over this same list object, so reloads clear and refill it rather than
     * replacing it.
     */
    private final List<CountSummary> crates = new ArrayList<>();

    public CrateListFragment() {
    }

    private void updateTitle() {
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        // In crate mode the suffix is appended, for example "Orders - crates"; otherwise the
        // record title is used alone.
        actionBar.setTitle(callbacks.getRecordTitle() + (callbacks.isCrateMode() ? " - crates" : ""));
    }

    private void loadCrates() {
        callbacks.loadRecords(new ResultCallback<List<CountSummary>>() {
            @Override
            public void accept(List<CountSummary> results) {
                // A null result leaves the list empty. setListAdapter runs on every load, so the
                // first completed load is what attaches the adapter to the list view.
                crates.clear();
                if (results != null) {
                    crates.addAll(results);
                }
                adapter.notifyDataSetChanged();
                setListAdapter(adapter);
            }
        });
    }

    class CrateAdapter extends FilterableAdapter<CountSummary> {
        private boolean showCrates;

        public CrateAdapter(Context context, List<CountSummary> records) {
            super(context, records);
        }

        private String formatCount(int count, int crateSize, boolean showCrates) {
            // A crate size of 0 also prevents a division by zero below.
            if (crateSize == 0 || !showCrates) {
                return Integer.toString(count);
            }

            // For example, count 27 with crateSize 12 gives looseUnits 3 and crates 2, shown as
            // "2(3)"; count 24 gives 0 loose units and just "2".
            int looseUnits = count % crateSize;
            int crates = (count - looseUnits) / crateSize;

            if (looseUnits > 0) {
                return String.format("%s(%s)", crates, looseUnits);
            } else {
                return Integer.toString(crates);
            }
        }

        public void setShowCrates(boolean value) {
            showCrates = value;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if(view == null) {
                view = View.inflate(parent.getContext(), R.layout.crate_report_entry, null);
            }

            CountSummary record = getItem(position);

            TextView textView = (TextView)view.findViewById(android.R.id.text1);
            textView.setText(record.label);

            textView = (TextView)view.findViewById(android.R.id.text2);
            // The summary's ordered value is the count, and its picked value is passed in as the
            // crate size.
            String formatted = formatCount(record.ordered, record.picked, showCrates);
            textView.setText(formatted);

            return view;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreate, so callbacks is set by the time onCreate reads the crate
        // mode and starts the load.
        callbacks = (CrateCallbacks)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        adapter = new CrateAdapter(getActivity(), crates);
        adapter.setShowCrates(callbacks.isCrateMode());
        adapter.notifyDataSetChanged();

        loadCrates();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.crate_list, menu);

        MenuItem menuItem = menu.findItem(R.id.crateListShowCrates);
        // The check marks start from the settings the host stores, not from the menu resource.
        menuItem.setChecked(callbacks.isCrateMode());

        menuItem = menu.findItem(R.id.crateListShowEmpty);
        menuItem.setChecked(callbacks.isHideEmpty());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.crateListShowCrates) {
            // Android does not toggle checkable menu items on its own, so the new state is set
            // here before it is read back.
            if (item.isChecked()) {
                item.setChecked(false);
            } else {
                item.setChecked(true);
            }

            callbacks.setCrateMode(item.isChecked());
            if (adapter != null) {
                adapter.setShowCrates(item.isChecked());
                adapter.notifyDataSetChanged();
            }
            updateTitle();

            return true;
        } else if (item.getItemId() == R.id.crateListShowEmpty) {
            if (item.isChecked()) {
                item.setChecked(false);
            } else {
                item.setChecked(true);
            }

            // loadRecords takes no flag. The new setting must be stored through setHideEmpty before
            // reloading.
            callbacks.setHideEmpty(item.isChecked());
            loadCrates();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        updateTitle();
    }
}
