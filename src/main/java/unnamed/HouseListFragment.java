/*
 * Shows the houses for a date, filtered by a search view, and reports the picked house to the host
 * activity. onCreate wraps the houses list in a HouseListAdapter and registers on the event bus.
 * onStart requests the current date's houses when the list is empty, and onComplete (the fragment
 * is its own DispatchCallback) replaces the list contents. The host must implement
 * HouseListListener: onAttach adds the fragment as a date listener so onDateChanged reloads for
 * the new date, and onDetach removes it. A PickedQuantityEvent flags the matching house on the
 * handler's thread, and opening or closing the search hides or shows the activity's btn_stacks.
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

public class HouseListFragment extends TitledListFragment
        implements View.OnClickListener, SearchView.OnQueryTextListener, SearchView.OnCloseListener, DispatchCallback<HouseListRequest, HouseListResponse>, DateChangeListener
{
    /**
     * The adapter shares this instance, so it is refilled in place rather than replaced.
     */
    private final List<House> houses = new ArrayList<>();
    private FilterableAdapter<House> houseAdapter;
    private HouseListListener houseListener;
    private SearchView searchView;
    private RequestDispatcher dataService;
    private EventBus eventBus;

    /**
     * A no-argument Handler binds to the Looper of the thread that builds the fragment;
     * pickedQuantityChanged posts to it so that list changes and adapter notifications run there,
     * whatever thread delivers the event.
     */
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a service locator, onCreate stops before the adapter, options menu and event-bus
        // registration.
        if (ServiceLocatorHolder.getInstance() == null) return;

        // Keeps a dispatcher that is already set and looks one up only when there is none.
        if (dataService == null) {
            dataService = ServiceLocatorHolder.getInstance().lookup(RequestDispatcher.class);
        }

        houseAdapter = new HouseListAdapter(getActivity(), houses);
        setListAdapter(houseAdapter);

        setHasOptionsMenu(true);

        eventBus = ServiceLocatorHolder.getInstance().lookup(EventBus.class);
        eventBus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_button_picker, container, false);
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        // Single choice mode keeps the tapped row marked as selected.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(eventBus != null)
            eventBus.unregister(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.search, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setIconified(true);
        searchView.setOnQueryTextListener(this);
        searchView.setImeOptions(EditorInfo.IME_ACTION_GO);
        searchView.setOnCloseListener(this);
        // Tapping the search icon calls onClick below, which hides btn_stacks.
        searchView.setOnSearchClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            searchView.setIconified(false);
            Analytics.trackEvent(getClass().getSimpleName(), "HouseSearch");
            // The stacks button stays hidden while searching; onClose shows it again.
            getActivity().findViewById(R.id.btn_stacks).setVisibility(View.GONE);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        House h = houseAdapter.getItem(position);
        // houseListener was set in onAttach, which throws if the host lacks HouseListListener.
        houseListener.onHouseSelected(h);
    }

    @Override
    public void onStart() {
        super.onStart();

        ActionBar helper = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if(helper != null) {
            helper.setTitle(R.string.house_select_title);
            helper.setSubtitle(null);
        }

        // Fetches only when the list is empty, so returning to the fragment keeps the loaded list.
        // The request always uses the current time, not the last date passed to onDateChanged.
        if(houses.size() == 0)
            dataService.dispatch(new HouseListRequest(new Date(), null), this);

        // Sets btn_stacks from the search view's state each time the fragment starts, so an open
        // search keeps it hidden.
        if (searchView != null && !searchView.isIconified()) {
            getActivity().findViewById(R.id.btn_stacks).setVisibility(View.GONE);
        } else {
            getActivity().findViewById(R.id.btn_stacks).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onComplete(HouseListResponse result, HouseListRequest request) {
        // Replaces the whole list, which also drops flags set by earlier picked-quantity events.
        houses.clear();
        houses.addAll(result.getHouses());

        if(houseAdapter != null) {
            houseAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDateChanged(Date date) {
        dataService.dispatch(new HouseListRequest(date, null), this);
    }

    @Override
    public void onClick(View v) {
        Analytics.trackEvent(getClass().getSimpleName(), "HouseSearchClicked");
        getActivity().findViewById(R.id.btn_stacks).setVisibility(View.GONE);
    }

    @Override
    public boolean onClose() {
        getActivity().findViewById(R.id.btn_stacks).setVisibility(View.VISIBLE);
        Analytics.trackEvent(getClass().getSimpleName(), "HouseSearchClosed");
        // Returning false lets SearchView carry out its default close behaviour.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        houseAdapter.setFilter(query);
        Analytics.trackEvent(getClass().getSimpleName(), "HouseSearchFilterApplied");
        // Submit returns false so SearchView still runs its default submit handling; text changes
        // return true because the filter has handled them.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        houseAdapter.setFilter(newText);
        Analytics.trackEvent(getClass().getSimpleName(), "HouseSearchFilterApplied");
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement HouseListListener; attaching to any other context fails
        // at once.
        if(!(context instanceof HouseListListener))
            throw new RuntimeException("Activity doesnt implement HouseSelectedListener");

        houseListener = (HouseListListener)context;
        houseListener.addDateListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Undoes the addDateListener from onAttach, so this fragment gets no date changes once
        // detached.
        houseListener.removeDateListener(this);
    }

    @Subscribe
    public void pickedQuantityChanged(final PickedQuantityEvent e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Flags only the first house whose guid matches, and nothing here clears the flag.
                for(House h : houses) {
                    if(h.getGuid().equals(e.getHouseGuid())) {
                        h.setFlagged(true);
                        break;
                    }
                }

                // Skips the redraw once the fragment has no activity.
                if(houseAdapter != null && getActivity() != null) {
                    houseAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    public interface HouseListListener {
        void onHouseSelected(House house);

        void addDateListener(DateChangeListener listener);
        void removeDateListener(DateChangeListener listener);
    }
}
