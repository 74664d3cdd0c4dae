/*
 * Edits the picked area of each picking area in one house on one date and shows the running total
 * against the house's area in a footer. onCreate reads the arguments, converts the area to windows
 * when useWindows is set and dispatches a PickingAreaRequest whose result refills the areas list
 * shared with AreaListAdapter. Edits made in the row pickers or in AmountDialogFragment call
 * updateTotal. A search action starts an action mode whose SearchView filters the adapter, and
 * ending it clears the filter. Save, or Save in the confirmDiscard dialog, sends every area in a
 * SavePickingAreasRequest and pops the back stack.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class PickingAreaFragment extends TitledListFragment
        implements SearchView.OnCloseListener, SearchView.OnQueryTextListener, AreaListAdapter.AreaQuantityListener,
        ActionMode.Callback {
    /**
     * Bundle keys shared by newInstance and onCreate; each value is read back under the same key.
     */
    private static String
            HOUSE_KEY = "PickingAreaFragment.HouseGuid",
            TITLE_KEY = "PickingAreaFragment.Title",
            DATE_KEY = "PickingAreaFragment.Date",
            AREA_KEY = "PickingAreaFragment.Area",
            USE_WINDOWS_KEY = "PickingAreaFragment.UseWindows",
            WINDOW_SIZE_KEY = "PickingAreaFragment.WindowSize";
    private final List<PickingArea> areas = new ArrayList<>();
    /**
     * area holds the house's area from the arguments, in windows when useWindows is set; total is
     * recomputed by updateTotal on the same scale.
     */
    private double total = 0, area, windowSize;
    TextView totalLabel;
    private AreaListAdapter adapter;
    private UUID houseId;
    private String title;
    private Date date;
    private boolean useWindows;
    private ActionMode actionMode;
    private SearchView searchView;
    private RequestDispatcher dataService;

    public static PickingAreaFragment newInstance(String title, UUID houseId, Calendar date,
                                                  int area, boolean useWindows, double windowSize) {
        PickingAreaFragment fragment = new PickingAreaFragment();
        Bundle bundle = new Bundle();

        bundle.putSerializable(HOUSE_KEY, houseId);
        bundle.putString(TITLE_KEY, title);
        bundle.putLong(DATE_KEY, date.getTime().getTime());
        bundle.putInt(AREA_KEY, area);
        bundle.putBoolean(USE_WINDOWS_KEY, useWindows);
        bundle.putDouble(WINDOW_SIZE_KEY, windowSize);

        fragment.setArguments(bundle);

        return fragment;
    }

    private void updateTotal() {
        // onCreateView and the area load can finish in either order; both call updateTotal, and
        // the call that comes before the label exists is skipped.
        if(totalLabel == null)
            return;

        total = 0;
        for(PickingArea area : areas)
            total += useWindows ? area.getArea() / windowSize : area.getArea();

        if(!useWindows) {
            String message = getString(R.string.total_quantity_message);
            // The string resource must accept two floating-point arguments, total and then area.
            totalLabel.setText(String.format(message, total, area));
        } else {
            String message = getString(R.string.windows_quantity_message);
            totalLabel.setText(String.format(message, total, area));
        }
    }

    private void saveAreas() {
        // Sends the whole list, changed or not; the empty callback means nothing waits on the
        // result.
        SavePickingAreasRequest request = new SavePickingAreasRequest(areas);

        dataService.dispatch(request, new DispatchCallback<SavePickingAreasRequest, SavePickingAreasResult>() {
            @Override
            public void onComplete(SavePickingAreasResult result, SavePickingAreasRequest request) {}
        });
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        final PickingArea area = (PickingArea) adapter.getItem(position);

        AmountDialogFragment.newInstance(area, new AmountDialogFragment.AmountListener() {
            @Override
            public void onAmountSet(PickingArea area, double value) {
                // A value equal to the area's current amount refreshes nothing; any other value
                // recalculates the total and redraws the rows.
                if(value == area.getArea())
                    return;

                updateTotal();
                adapter.notifyDataSetChanged();
            }
        }, useWindows, windowSize).show(getFragmentManager(), null);
    }

    @Override
    public void onQuantityChanged(PickingArea area) {
        // Called by AreaListAdapter after it stores a picker value, so the footer follows each
        // change.
        updateTotal();
    }

    // action mode closed: clear the search filter
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Restores the full list and detaches the listener, so text left in the closed search view
        // no longer filters.
        adapter.setFilter("");
        searchView.setOnQueryTextListener(null);
    }

    @Override
    public boolean onClose() {
        if (actionMode != null) {
            // Ending the action mode calls onDestroyActionMode, which clears the filter; returning
            // false lets SearchView also run its default close.
            actionMode.finish();

            actionMode = null;
        }

        return false;
    }

    // action mode created: show the search view
    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        MenuInflater inflater = actionMode.getMenuInflater();
        inflater.inflate(R.menu.area_search_menu, menu);

        final MenuItem searchItem = menu.findItem(R.id.menu_search);
        searchView = (SearchView) searchItem.getActionView();
        // Opened expanded so the field takes text as soon as the action mode starts.
        searchView.setIconified(false);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        searchView.setImeOptions(EditorInfo.IME_ACTION_GO);

        return true;
    }

    // action item clicked
    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        adapter.setFilter(s);
        return false;
    }

    // action mode prepared
    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // false reports that the menu needed no update.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        adapter.setFilter(s);
        return true;
    }

    /**
     * Returns true when at least one area is modified and the dialog is shown; both choices then
     * pop the back stack, so the caller should not navigate itself. Returns false, with no dialog,
     * when nothing changed.
     */
    public boolean confirmDiscard() {
        boolean modified = false;
        for (PickingArea area : areas)
            if (area.isModified()) modified = true;

        if (modified) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.confirm_discard_areas);
            builder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    saveAreas();
                    // The pop follows the dispatch at once, without waiting for the save to
                    // finish.
                    getFragmentManager().popBackStack();
                }
            });
            builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getFragmentManager().popBackStack();
                }
            });
            builder.show();

            return true;
        }

        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        houseId = (UUID) getArguments().getSerializable(HOUSE_KEY);
        title = getArguments().getString(TITLE_KEY);
        date = new Date(getArguments().getLong(DATE_KEY));

        area = getArguments().getInt(AREA_KEY);

        useWindows = getArguments().getBoolean(USE_WINDOWS_KEY);
        windowSize = getArguments().getDouble(WINDOW_SIZE_KEY);

        // A zero size becomes 1, so the divisions here, in updateTotal and in AreaListAdapter
        // never divide by zero; with 1, windows equal raw area.
        if (windowSize == 0)
            windowSize = 1;
        if (useWindows)
            area /= windowSize;

        super.onCreate(savedInstanceState);

        dataService = ServiceLocatorHolder.getInstance().lookup(RequestDispatcher.class);

        PickingAreaRequest request = new PickingAreaRequest(date, houseId);

        dataService.dispatch(request, new DispatchCallback<PickingAreaRequest, PickingAreaResult>() {
            @Override
            public void onComplete(PickingAreaResult result, PickingAreaRequest request) {
                areas.clear();
                areas.addAll(result.getAreas());
                // The adapter exists only once onCreateView has run; it then shows the refilled list.
                if (adapter != null)
                    adapter.notifyDataSetChanged();

                updateTotal();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.picking_area_list_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Built here rather than in onCreate; until it exists, the load callback skips
        // notifyDataSetChanged.
        adapter = new AreaListAdapter(areas, this, useWindows, windowSize);
        setListAdapter(adapter);

        final View footer = inflater.inflate(R.layout.fragment_picking_areas_footer, null);
        totalLabel = (TextView) footer.findViewById(R.id.total);
        updateTotal();

        // The inflated footer layout is the fragment's whole view.
        return footer;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionSearch) {
            // Kept so that onClose can finish this action mode.
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
            return true;
        }

        if (item.getItemId() == R.id.actionSave) {
            saveAreas();
            getFragmentManager().popBackStack();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();

        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        actionBar.setTitle(title);
        actionBar.setSubtitle(DateFormat.getMediumDateFormat(getActivity()).format(date));
        // 0 is the standard navigation mode, without tabs or a drop-down list.
        actionBar.setNavigationMode(0);

        setHasOptionsMenu(true);
    }
}
