/*
 * Lists the picking records for one house, picker and date. The user can filter them by search
 * text and edit a record's quantity in a dialog. onCreate reads the arguments set by newInstance
 * and dispatches a PickingRecordRequest through the located RequestDispatcher; onComplete replaces
 * the list contents and refreshes the adapter. Both the dialog and the adapter's change callback
 * route an edited record to onItemChanged, which dispatches a PickedQuantityUpdateRequest whose
 * result is not used. A menu action swaps in a per-picker quantity fragment built from the same
 * title, date, house and picker.
 */
package unnamed;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ProductListFragment extends TitledListFragment implements View.OnClickListener,
        SearchView.OnQueryTextListener, SearchView.OnCloseListener, DispatchCallback<PickingRecordRequest, PickingRecordResult>, ProductPickerAdapter.OnItemChangedListener {

    private static final String ARG_TITLE = "ProductListFragment.Title";
    private static final String ARG_DATE = "ProductListFragment.Date";
    private static final String ARG_HOUSE = "ProductListFragment.House";
    private static final String ARG_PICKER = "ProductListFragment.Picker";

    /**
     * pickedDate must be non-null because its milliseconds are stored; the house and picker ids
     * are stored as Serializable values.
     */
    public static ProductListFragment newInstance(String title, Date pickedDate,
                                                  UUID houseId, UUID pickerId) {
        ProductListFragment fragment = new ProductListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putLong(ARG_DATE, pickedDate.getTime());
        args.putSerializable(ARG_HOUSE, houseId);
        args.putSerializable(ARG_PICKER, pickerId);
        fragment.setArguments(args);
        return fragment;
    }

    private RequestDispatcher presenter;
    private ProductPickerAdapter adapter;
    private Date date;
    private UUID houseId;
    private UUID pickerId;
    private String title;
    private SearchView searchView;
    /**
     * Owned here and shared with the adapter; onComplete refills this same instance rather than
     * replacing it.
     */
    private List<PickingRecord> products = new ArrayList<>();
    /**
     * Set when a row is tapped and cleared by the dialog's result callback, or at once when the
     * record has no product; while it is set, taps are ignored.
     */
    private boolean itemClickBusy;

    @Override
    public synchronized void onListItemClick(ListView l, View v, int position, long id) {
        // Ignore clicks while a quantity dialog is open
        if (itemClickBusy) return;
        itemClickBusy = true;
        final PickingRecord record = (PickingRecord)getListAdapter().getItem(position);
        final Product model = record.product;
        if (model == null) {
            // A record without a product opens no dialog, so the flag is released here.
            itemClickBusy = false;
            return;
        }
        final QuantityDialogFragment dialog = QuantityDialogFragment
                .newPackInstance(record, model, true, new QuantityDialogFragment.PackListener() {
                    @Override
                    public void onPackSet(PickingRecord record) {
                        // Saves the change through onItemChanged, then redraws the rows to show
                        // the new quantity.
                        onItemChanged(record);
                        ((BaseAdapter)getListAdapter()).notifyDataSetChanged();
                    }
                }, new ResultCallback<Void>() {
                    @Override
                    public void accept(Void v) {
                        // Clearing the flag here is what allows the next row tap.
                        itemClickBusy = false;
                    }
                });
        dialog.show(getFragmentManager(), null);
    }

    @Override
    public void onItemChanged(PickingRecord record) {
        // Only dispatched; the completion callback is empty, so the list is not reloaded after the
        // update.
        presenter.dispatch(new PickedQuantityUpdateRequest(record), new DispatchCallback<PickedQuantityUpdateRequest, PickedQuantityUpdateResult>() {

            @Override
            public void onComplete(PickedQuantityUpdateResult response, PickedQuantityUpdateRequest sourceRequest) {

            }
        });
    }

    @Override
    public void onComplete(PickingRecordResult response, PickingRecordRequest sourceRequest) {
        // Replaces every row with the response's records.
        products.clear();
        products.addAll(response.getRecords());
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onClose() {
        // Returning false keeps the SearchView's default close behavior.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        adapter.applyFilter(query);
        // Returning false lets the SearchView also run its default submit action.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        adapter.applyFilter(newText);
        // Returning true marks each text change as handled; the filter is applied on every
        // keystroke.
        return true;
    }

    public void loadProducts() {
        PickingRecordRequest request = new PickingRecordRequest(houseId, pickerId, date, false);
        presenter.dispatch(request, this);
    }

    @Override
    public void onClick(View view) {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is attached before any data arrives, so the list starts empty until
        // onComplete.
        adapter = new ProductPickerAdapter(this, products);
        this.setListAdapter(adapter);
        ServiceLocator serviceLocator = ServiceLocatorHolder.getInstance();
        presenter = serviceLocator.lookup(RequestDispatcher.class);
        Bundle args = getArguments();
        if (args != null) {
            title = args.getString(ARG_TITLE);
            date = new Date(args.getLong(ARG_DATE));
            houseId = (UUID)args.getSerializable(ARG_HOUSE);
            pickerId = (UUID)args.getSerializable(ARG_PICKER);
            // Records are requested only when arguments were supplied.
            loadProducts();
        }
        // The hosting activity must contain a view with this id, or this call throws.
        getActivity().findViewById(R.id.no_data_layout).setVisibility(View.GONE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.product_picker, menu);
        // The menu resource is shared; the export and houses-checked items are removed for this
        // screen.
        menu.removeItem(R.id.item_export);
        menu.removeItem(R.id.item_houses_checked);
        MenuItem item = menu.findItem(R.id.item_search);
        searchView = (SearchView)MenuItemCompat.getActionView(item);
        // Starts collapsed; the search item's handler expands it.
        searchView.setIconified(true);
        searchView.setOnQueryTextListener(this);
        searchView.setImeOptions(EditorInfo.IME_ACTION_GO);
        searchView.setOnCloseListener(this);
        searchView.setOnSearchClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.product_picker_fragment, container, false);
        ListView listView = (ListView)view.findViewById(android.R.id.list);
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_packer_quantity) {

            // The new fragment replaces the one in the container and is added to the back stack,
            // so Back returns to this list.
            PickerProductQuantityFragment fragment = PickerProductQuantityFragment.
                newInstance(title, date, houseId, pickerId);
            getActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.zoom_enter, R.anim.zoom_exit,
                            R.anim.zoom_out_enter, R.anim.zoom_out_exit)
                    .replace(com.google.android.material.R.id.container, fragment, "ProductQuantityPickerFragment")
                    .addToBackStack(null).commit();
            return true;
        }
        if (item.getItemId() == R.id.item_search) {
            searchView.setIconified(false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        ActionBar bar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        bar.setTitle(title);
        String format = DateFormat.getMediumDateFormat(getActivity()).format(date);
        bar.setSubtitle(format);
        // The options menu is enabled only once the fragment starts, so menu creation follows
        // onStart.
        setHasOptionsMenu(true);
    }

}
