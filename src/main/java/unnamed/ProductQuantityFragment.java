/*
 * Base screen for entering product quantities for one house and date. On create it reads its
 * arguments, dispatches a HouseDateRequest and fills and sorts the product list from the result.
 * Quantities are edited inline through the adapter or through a count dialog, and they are kept in
 * one GUID-keyed map that subclasses send in save. The Done action, or the positive button of the
 * leave dialog, calls save and pops the fragment right away, and the hosting activity's onBack
 * runs once save reports completion. The hosting activity must implement ProductsAddedListener.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

public abstract class ProductQuantityFragment extends TitledListFragment implements View.OnClickListener, SearchView.OnCloseListener, SearchView.OnQueryTextListener, DispatchCallback<HouseDateRequest, ProductListResult> {

	private static final String TITLE_KEY = "ProductQuantityFragment.Title";
	private static final String DATE_KEY = "ProductQuantityFragment.Date";
	private static final String HOUSE_KEY = "ProductQuantityFragment.House";

	public interface ProductsAddedListener {
		void onBack();
	}

	/**
	 * The date is stored as epoch milliseconds, so it must not be null; onCreate rebuilds it with
	 * new Date.
	 */
	protected static Bundle createArguments(String title,  Date date, UUID house) {
		Bundle args = new Bundle();
		args.putString(TITLE_KEY, title);
		args.putLong(DATE_KEY, date.getTime());
		args.putSerializable(HOUSE_KEY, house);
		return args;
	}

	protected Date date;
	protected UUID house;

	/**
	 * Protected so subclasses dispatch their save requests through it; it is only looked up when
	 * not already set.
	 */
	protected RequestDispatcher loader;
	/**
	 * Set while a count dialog is open, so that further row clicks are ignored until the dialog is
	 * dismissed.
	 */
	private boolean busy;
	private ProductsAddedListener listener;
	private String title;
	private SearchView searchView;
	private ProductQuantityAdapter adapter;
	private final List<Product> products = new ArrayList<Product>();
	/**
	 * LinkedHashMap keeps the order in which products were first given a quantity; the same
	 * instance is handed to the adapter.
	 */
	protected final LinkedHashMap<UUID, Integer> quantities = new LinkedHashMap<UUID, Integer>();

	@Override
	public synchronized void onListItemClick(ListView list, View v, final int position, long id) {

		// Only one count dialog at a time; busy is cleared by the dismiss callback, not by the
		// count callback.
		if (busy)
			return;

		busy = true;

		// The adapter resolves the position against the filtered list when a search is active.
		final Product prod = (Product) adapter.getItem(position);
		ResultCallback<Void> dismissListener = new ResultCallback<Void>() {
			@Override
			public void accept(Void arg) {
				busy = false;
			}
		};

		QuantityDialogFragment.CountListener listener = new QuantityDialogFragment.CountListener() {
			@Override
			public void onCountSet(Product product, int count) {
				// A count of zero removes the product, so confirmDiscard sees no pending entry for
				// it.
				if (count == 0)
					quantities.remove(product.getGuid());
				else
					quantities.put(product.getGuid(), count);

				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		};

		// The dialog starts from the stored count, or zero when the product has none.
		int count = quantities.containsKey(prod.getGuid()) ? quantities.get(prod.getGuid()) : 0;
		QuantityDialogFragment.newCountInstance(prod, count, listener, dismissListener).show(this.getFragmentManager(), null);
	}

	private void sortProducts(final boolean useSmartSort){

		Collections.sort(products, new Comparator<Product>() {
			public int compare(Product arg0, Product arg1) {

				int order = 0;
				if (useSmartSort) {
					// Arguments are reversed so that flagged products come first: flagged true
					// versus false gives -1.
					order = Boolean.valueOf(arg1.flagged).compareTo(arg0.flagged);
				}

				if (order == 0) {
					// Ties, or every pair when smart sort is off, go by ascending sortOrder; for
					// example, sortOrder 3 comes before 7.
					order = Integer.valueOf(arg0.sortOrder).compareTo(arg1.sortOrder);
				}

				return order;
			}

		});

		if (adapter != null)
			adapter.notifyDataSetChanged();

	}

	protected abstract void save(ResultCallback<Void> callback);

	private void commitAndClose() {

		// Captured in a local so the callback still calls the listener that was set when save
		// started.
		final ProductsAddedListener addedListener = listener;
		ResultCallback<Void> callback = new ResultCallback<Void>() {
			@Override
			public void accept(Void arg) {
				addedListener.onBack();
			}
		};

		save(callback);
		// The pop happens right after save is started, not when it completes, so onBack may arrive
		// after the screen has gone.
		getFragmentManager().popBackStack();
	}

	@Override
	public void onComplete(ProductListResult result, HouseDateRequest request) {
		// The screen may have been left before the products arrived.
		if (getActivity() == null)
			return;
		// Clear then add keeps the same list instance that the adapter holds.
		this.products.clear();
		this.products.addAll(result.getProducts());
		SharedPreferences options = getActivity().getSharedPreferences("HarvestingOptions",0);
		// Smart sort defaults to on when the preference was never stored.
		boolean useSmartSort = options.getBoolean("UseSmartSort", true);
		sortProducts(useSmartSort);
	}

	@Override
	public boolean onClose() {
		Analytics.trackEvent(getClass().getSimpleName(), "SearchClosed");
		// Returning false lets the SearchView do its default close.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		adapter.applyFilter(query);
		Analytics.trackEvent(getClass().getSimpleName(), "SearchFilterApplied");
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Filters on every keystroke; returning true marks the change as handled.
		adapter.applyFilter(newText);
		Analytics.trackEvent(getClass().getSimpleName(), "SearchFilterApplied");
		return true;
	}

	/**
	 * Returns true when a dialog was shown, so the caller should leave navigation to the dialog's
	 * buttons; with no entered quantities it returns false at once.
	 */
	public boolean confirmDiscard() {
		if (quantities.size() > 0) {
			AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
			adb.setMessage(R.string.discard_alert_message);
			adb.setPositiveButton(this.getString(R.string.discard_alert_positive), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The positive button saves the entries and then closes.
					commitAndClose();
				}
			});
			adb.setNegativeButton(this.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Cancel leaves the screen without saving.
					getFragmentManager().popBackStack();
				}
			});

			adb.show();
			return true;
		}

		return false;
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// Failing at attach time means listener is never null when commitAndClose later calls
		// onBack.
		if (!(activity instanceof ProductsAddedListener))
			throw new IllegalArgumentException("Activity must implement ProductsAddedListener");

		listener = (ProductsAddedListener)activity;
	}

	@Override
	public void onClick(View v) {
		Analytics.trackEvent(getClass().getSimpleName(), "SearchClicked");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (loader == null)
			loader = ServiceLocatorHolder.getInstance().lookup(RequestDispatcher.class);

		// The adapter is set before the request is sent, so onComplete can notify it however soon
		// the result arrives.
		adapter = new ProductQuantityAdapter(products, quantities);
		setListAdapter(adapter);

		Bundle args = getArguments();
		// Without arguments, date and house stay null and no product request is made.
		if (args != null) {
			title = args.getString(TITLE_KEY);
			date = new Date(args.getLong(DATE_KEY));
			house = (UUID)args.getSerializable(HOUSE_KEY);

			HouseDateRequest request = new HouseDateRequest(house, date);
			loader.dispatch(request, this);
		}

		setHasOptionsMenu(true);

		//hide the activity's VAT label
		View toolbarButton = getActivity().findViewById(R.id.vatLabel);
		// Assumes the host activity's layout contains vatLabel.
		toolbarButton.setVisibility(View.GONE);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_product_quantity_dialog, menu);

		menu.removeItem(R.id.menu_help);
		MenuItem sortItem = menu.findItem(R.id.menu_sort);
		SharedPreferences options = getActivity().getSharedPreferences("HarvestingOptions",0);
		// The checkmark is only set from the preference once a value has been stored.
		if (options != null && options.contains("UseSmartSort"))
			sortItem.setChecked(options.getBoolean("UseSmartSort", true));

		searchView = (SearchView)menu.findItem(R.id.menu_search).getActionView();
		searchView.setIconified(true);
		searchView.setOnQueryTextListener(this);
		searchView.setImeOptions(EditorInfo.IME_ACTION_GO);
		searchView.setOnCloseListener(this);
		searchView.setOnSearchClickListener(this);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dialog_list, container, false);
		ListView listView = (ListView)view.findViewById(android.R.id.list);
		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_done) {
			commitAndClose();
			return true;
		}

		if (item.getItemId() == R.id.menu_search) {
			searchView.setIconified(false);
			Analytics.trackEvent(getClass().getSimpleName(), "Search");
			return true;
		}

		if (item.getItemId() == R.id.menu_sort){
			// The toggled state is saved before resorting, so onComplete and the next menu
			// inflation use it; the item then falls through to super.
			item.setChecked(!item.isChecked());
			getActivity().getSharedPreferences("HarvestingOptions",0).edit().putBoolean("UseSmartSort",item.isChecked()).apply();
			sortProducts(item.isChecked());
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() {
		super.onStart();
		ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
		actionBar.setTitle(title);
		java.text.DateFormat format = DateFormat.getMediumDateFormat(getActivity());
		// The subtitle uses the device's medium date format, so date must be set before the
		// fragment starts.
		String sub = format.format(date);
		actionBar.setSubtitle(sub);
		setHasOptionsMenu(true);
	}
}
