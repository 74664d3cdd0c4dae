/*
 * Shows the per-product picking totals of one house on one date and lets the user set box
 * quantities. The totals passed to newInstance fill the list at once. loadData then requests fresh
 * totals, which replace them in onComplete, and the house's product list, which the adapter and
 * row clicks need. A click finds the product whose guid matches the row's total and opens a box
 * quantity dialog, and each box result is sent as a PickingHouseTotalUpdateRequest. The add action
 * opens HouseProductQuantityFragment in the same container.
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
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class PickingHouseTotalQuantitiesFragment extends TitledListFragment
        implements DispatchCallback<PickingHouseTotalsRequest, PickingHouseTotalsResult>,
        HouseTotalsAdapter.TotalsListener {

    private static String
            HOUSE_KEY = "PickingHouseTotalQuantitiesFragment.HouseGuid",
            TITLE_KEY = "PickingHouseTotalQuantitiesFragment.Title",
            DATE_KEY = "PickingHouseTotalQuantitiesFragment.Date",
            TOTALS_KEY = "PickingHouseTotalQuantitiesFragment.Totals";

    /**
     * Shared with HouseTotalsAdapter, so replacing its contents and calling notifyDataSetChanged
     * updates the list.
     */
    private final ArrayList<PickingHouseTotal> totals = new ArrayList<>();
    private UUID houseId;
    private String title;
    private Date date;
    private HouseTotalsAdapter adapter;
    private RequestDispatcher dataService;
    /**
     * Stays null until the product request completes, and clicks are ignored until then.
     */
    private List<Product> houseTotals;
    private boolean loading;

    public static PickingHouseTotalQuantitiesFragment newInstance(String title, UUID houseId,
                                                                  Calendar date, List<PickingHouseTotal> totals) {
        PickingHouseTotalQuantitiesFragment fragment = new PickingHouseTotalQuantitiesFragment();
        Bundle bundle = new Bundle();

        bundle.putSerializable(HOUSE_KEY, houseId);
        bundle.putString(TITLE_KEY, title);
        bundle.putLong(DATE_KEY, date.getTime().getTime());
        // Copied into an ArrayList so the Bundle gets a Serializable value whatever List type the
        // caller passed.
        bundle.putSerializable(TOTALS_KEY, new ArrayList<>(totals));

        fragment.setArguments(bundle);

        return fragment;
    }

    public void loadData() {
        // The two requests are independent and may complete in either order; each callback
        // refreshes the adapter built in onCreate.
        PickingHouseTotalsRequest request = new PickingHouseTotalsRequest(date, houseId);
        dataService.dispatch(request, this);

        HouseDateRequest houseDateRequest = new HouseDateRequest(houseId, date);
        dataService.dispatch(houseDateRequest, new DispatchCallback<HouseDateRequest, ProductListResult>() {
            @Override
            public void onComplete(ProductListResult result, HouseDateRequest houseDateRequest) {
                houseTotals = result.getProducts();
                // The adapter receives the product list as well as the totals.
                adapter.setPickings(houseTotals);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * loading blocks a second dialog while one is open. It is reset only by the dialog's ResultCallback
     * or when no product matches.
     */
    @Override
    public synchronized void onListItemClick(ListView l, View v, int position, long id) {
        if (loading)
            return;

        // Checked before loading is set, so a click before the products arrive leaves no state
        // behind.
        if (houseTotals == null)
            return;

        loading = true;

        PickingHouseTotal total = (PickingHouseTotal) getListAdapter().getItem(position);

        Product product = null;
        // Linear search; the first product whose guid equals the total's product guid is used.
        for (Product item : houseTotals) {
            if (item.getGuid().equals(total.getProductGuid())) {
                product = item;
                break;
            }
        }

        if (product == null) {
            loading = false;
            return;
        }

        QuantityDialogFragment
                .newBoxInstance(total,
                        product,
                        new QuantityDialogFragment.BoxListener() {
                            @Override
                            public void onBoxSet(PickingHouseTotal result) {
                                // Sends the new box count and redraws the rows; the result of the
                                // update is not awaited.
                                onQuantityChanged(result);
                                ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
                            }
                        }, new ResultCallback<Void>() {
                            @Override
                            public void accept(Void result) {
                                loading = false;
                            }
                        }).show(getFragmentManager(), null);
    }

    @Override
    public void onQuantityChanged(PickingHouseTotal total) {
        // Also the TotalsListener callback, so edits coming from the adapter take the same update
        // path; the empty callback ignores the result.
        dataService.dispatch(new PickingHouseTotalUpdateRequest(total), new DispatchCallback<PickingHouseTotalUpdateRequest, PickingHouseTotalUpdateResult>() {
            @Override
            public void onComplete(PickingHouseTotalUpdateResult result, PickingHouseTotalUpdateRequest request) {
            }
        });
    }

    @Override
    public void onComplete(PickingHouseTotalsResult result, PickingHouseTotalsRequest request) {
        totals.clear();
        // Totals from the server replace the snapshot passed in the arguments.
        totals.addAll(result.getTotals());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        houseId = (UUID) getArguments().getSerializable(HOUSE_KEY);
        title = getArguments().getString(TITLE_KEY);
        date = new Date(getArguments().getLong(DATE_KEY));

        totals.clear();
        // The cast is unchecked; the value is the ArrayList stored by newInstance.
        totals.addAll((ArrayList<PickingHouseTotal>) getArguments().getSerializable(TOTALS_KEY));

        // The adapter must exist before loadData, because both of its callbacks call
        // notifyDataSetChanged on it.
        adapter = new HouseTotalsAdapter(this, totals);
        setListAdapter(adapter);

        dataService = ServiceLocatorHolder.getInstance().lookup(RequestDispatcher.class);

        loadData();

        // Needs a view with id scroll in the host layout; it is hidden while this list shows.
        getActivity().findViewById(R.id.scroll).setVisibility(View.GONE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.picking_house_total_list_menu, menu);

        // The menu resource is shared, so edit and delete are dropped here to keep them out of
        // this screen.
        menu.removeItem(R.id.actionEdit);
        menu.removeItem(R.id.actionDelete);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_list_invisible, container, false);

        final ListView listView = (ListView) view.findViewById(android.R.id.list);
        // No row stays checked after a tap; a click only opens the dialog.
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionAdd) {
            // Opened with the same title, date and house; the replace below adds it to the back
            // stack, so Back returns here and plays the second pair of animations.
            HouseProductQuantityFragment fragment = HouseProductQuantityFragment.newInstance(title, date, houseId);

            // animated replace of the container, added to the back stack
            getActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right,
                            R.anim.slide_out_left,
                            R.anim.slide_in_left,
                            R.anim.slide_out_right)
                    .replace(R.id.container, fragment, "ProductQuantityHouseFragment")
                    .addToBackStack(null)
                    .commit();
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
