/*
 * Lists the pickers for one house and date so the host activity can pick one. onStart reads the
 * newInstance arguments, sets the adapter's team filter and dispatches a PickingListRequest.
 * onComplete refills the items list that the adapter wraps, and onDateChanged, reached through the
 * host's date listener registry, requests again for the new date. Picked-quantity events from the
 * EventBus mark the matching picker as selected on the handler's thread. onAttach and onDetach
 * pair the date listener registration, and onCreate and onDestroy pair the EventBus registration.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class PickerListFragment extends TitledListFragment
        implements View.OnClickListener, SearchView.OnCloseListener, SearchView.OnQueryTextListener,
        DispatchCallback<PickingListRequest, PickingListResult>, DateChangeListener {

    private static final String TITLE_KEY = "PickerListFragment.Title";

    /**
     * Shared with the adapter, which is built on this same list, so clearing and refilling it here
     * is what the list view shows after notifyDataSetChanged.
     */
    private final List<PickerSelection> items = new ArrayList<>();
    /**
     * Created with no looper argument, so it posts to the thread that constructs the fragment;
     * pickedQuantityChanged uses it to change items and the adapter there rather than on the
     * thread that posted the event.
     */
    private final Handler handler = new Handler();

    private Date date;
    private UUID houseId;
    private PickerAdapter adapter;
    private RequestDispatcher dataService;
    private PickerSelectedListener listener;
    private SearchView searchView;
    private EventBus eventBus;

    public static PickerListFragment newInstance(String title, Date date, UUID houseId, boolean everyone,
                                                 boolean noTeam, String team) {
        final PickerListFragment fragment = new PickerListFragment();
        final Bundle bundle = new Bundle();

        bundle.putString(TITLE_KEY, title);
        // Stored as epoch milliseconds and rebuilt with new Date in onStart; these keys must match
        // the ones read there.
        bundle.putLong("DATE", date.getTime());
        bundle.putSerializable("HOUSE", houseId);
        bundle.putBoolean("EVERYONE", everyone);
        bundle.putBoolean("NOTEAM", noTeam);
        bundle.putString("TEAM", team);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // With CHOICE_MODE_SINGLE set in onCreateView, checking this row unchecks the one checked
        // before.
        l.setItemChecked(position, true);

        listener.onItemPicked(adapter.getItem(position));
    }

    @Override
    public void onComplete(PickingListResult result, PickingListRequest request) {
        items.clear();
        // The previous list, including any selected flags, is replaced by the new result.
        items.addAll(result.getItems());
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onDateChanged(Date date) {
        this.date = date;
        dataService.dispatch(new PickingListRequest(date, houseId), this);
    }

    @Override
    public boolean onClose() {
        Analytics.trackEvent(getClass().getSimpleName(), "SearchClosed");
        // false lets SearchView run its default close, clearing the text and collapsing.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        adapter.setFilter(s);
        Analytics.trackEvent(getClass().getSimpleName(), "SearchFilterApplied");
        // Returning false leaves the default submit handling to SearchView; the filter is already
        // applied at that point.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        adapter.setFilter(s);
        Analytics.trackEvent(getClass().getSimpleName(), "SearchFilterApplied");
        // true marks the change as handled; each keystroke refilters the adapter.
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof PickerSelectedListener) {
            listener = (PickerSelectedListener) context;
        } else {
            // The fragment needs a host that takes picks and holds date listeners, so attaching to
            // any other context fails at once.
            throw new RuntimeException("Context doesn't implement PickerSelectedListener");
        }

        // Balanced by removeDateListener in onDetach.
        listener.addDateListener(this);
    }

    @Override
    public void onClick(View v) {
        Analytics.trackEvent(getClass().getSimpleName(), "SearchClicked");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Looked up only when not already set.
        if (dataService == null)
            dataService = ServiceLocatorHolder.getInstance().lookup(RequestDispatcher.class);

        adapter = new PickerAdapter(getActivity(), items);
        setListAdapter(adapter);

        // register for picked quantity events
        eventBus = ServiceLocatorHolder.getInstance().lookup(EventBus.class);
        // Registration lets Guava deliver PickedQuantityEvent to pickedQuantityChanged; it is
        // undone in onDestroy.
        eventBus.register(this);

        // Needs a view with id scroll in the host activity's layout; it is hidden while this list
        // shows.
        getActivity().findViewById(R.id.scroll).setVisibility(View.GONE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.search_menu, menu);

        final MenuItem item = menu.findItem(R.id.actionSearch);
        searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(this);
        searchView.setImeOptions(EditorInfo.IME_ACTION_GO);
        searchView.setOnCloseListener(this);
        searchView.setOnSearchClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_list_invisible, container, false);

        final ListView listView = (ListView) view.findViewById(android.R.id.list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // unregister from events
        if (eventBus != null)
            eventBus.unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener.removeDateListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionSearch) {
            // Expands the search field from its icon so typing can start at once.
            searchView.setIconified(false);
            Analytics.trackEvent(getClass().getSimpleName(), "Search");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();

        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        // title and subtitle of the action bar
        if (actionBar != null) {
            actionBar.setTitle(R.string.select_picker);
            actionBar.setSubtitle(getArguments().getString(TITLE_KEY));
        }

        // Loads only while items is empty, so returning to a fragment that already has a list
        // keeps that list, its selection flags and the current date instead of re-reading the
        // arguments.
        if (items.size() == 0) {
            date = new Date(getArguments().getLong("DATE"));
            houseId = (UUID) getArguments().getSerializable("HOUSE");

            boolean everyone = getArguments().getBoolean("EVERYONE");
            boolean noTeam = getArguments().getBoolean("NOTEAM");
            String team = getArguments().getString("TEAM");

            // The adapter is built in onCreate, before onStart, so the team filter is normally in
            // place before the first result arrives.
            if (adapter != null)
                adapter.setFilter(everyone, noTeam, team);

            dataService.dispatch(new PickingListRequest(date, houseId), this);
        }
    }

    @Subscribe
    public void pickedQuantityChanged(final PickedQuantityEvent event) {
        // Only events for this date, whose getHouseGuid equals houseId, get through. Both fields
        // stay null until onStart has run, so earlier events are dropped.
        if (date == null || !date.equals(event.getDate()))
            return;

        if (houseId == null || !houseId.equals(event.getHouseGuid()))
            return;

        // Posting defers the change to the handler's looper; the getActivity check in the runnable
        // skips the refresh if the fragment has left its activity by then.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (PickerSelection item : items) {
                    // Marks only the first item whose picker guid equals the event's getPickerGuid.
                    if (item.getPicker().getGuid().equals(event.getPickerGuid())) {
                        item.setSelected(true);
                        break;
                    }
                }

                if (adapter != null && getActivity() != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Contract for the host. It receives picks and, through DateListenerRegistry, holds the date
     * listeners.
     */
    public interface PickerSelectedListener extends DateListenerRegistry {
        void onItemPicked(PickerSelection selection);
    }
}
