/*
 * Lists picker teams for one date and house, fetched through the RequestDispatcher from the
 * service locator, and reports the tapped team to the host activity. newInstance packs title, date
 * and house id into the arguments, which onCreate reads back. onAttach registers the fragment as a
 * date listener with the host and onDetach removes it, so each date change reloads the list for
 * the new date. The items list backs the adapter, so every load clears and refills it in place and
 * then notifies the adapter.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class DayDetailFragment extends TitledListFragment implements DateChangeListener {
    public interface DayDetailListener {
        void onItemSelected(TeamFilter item);
        void addDateListener(DateChangeListener listener);
        void removeDateListener(DateChangeListener listener);
    }

    /**
     * The date is stored as epoch milliseconds and the UUID as a Serializable, matching how
     * onCreate reads them back.
     */
    public static DayDetailFragment newInstance(String title, Date startDate,
            UUID houseId) {
        DayDetailFragment details = new DayDetailFragment();
        Bundle bundle = new Bundle();

        bundle.putString("TITLE", title);
        bundle.putLong("DATE", startDate.getTime());
        bundle.putSerializable("HOUSE", houseId);
        details.setArguments(bundle);

        return details;
    }

    private final List<TeamFilter> items = new ArrayList<>();
    private DayDetailListener host;
    private RequestDispatcher service;
    private FilterableAdapter<TeamFilter> adapter;
    private Date date;
    private UUID houseId;

    private void loadItems() {
        // Reads the date and houseId fields at call time, so a load follows whichever date was set
        // last.
        PickerTeamsRequest request = new PickerTeamsRequest(date, houseId);
        ServiceLocatorHolder.getInstance().lookup(RequestDispatcher.class).dispatch(request,
                new DispatchCallback<PickerTeamsRequest, PickerTeamsResponse>() {
            @Override
            public void onComplete(PickerTeamsResponse response, PickerTeamsRequest tx) {
                items.clear();
                items.addAll(response.getPickers());
                if(adapter != null) adapter.notifyDataSetChanged();

                // An empty result is reported to the host as a null selection, while attached.
                if(items.size() == 0 && host != null)
                    host.onItemSelected(null);
            }
        });
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The position indexes straight into items, the same list the adapter was given.
        host.onItemSelected(items.get(position));
    }

    @Override
    public void onDateChanged(Date date) {
        this.date = date;

        loadItems();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = (DayDetailListener) context;
        host.addDateListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(service == null) {
            service = ServiceLocatorHolder.getInstance().lookup(RequestDispatcher.class);
        }

        adapter = new TeamFilterAdapter(getActivity(), items);
        setListAdapter(adapter);

        // Restores the date from the arguments on every create, replacing any date set earlier by
        // onDateChanged.
        date = new Date(getArguments().getLong("DATE"));
        houseId = (UUID) getArguments().getSerializable("HOUSE");

        // Hide the activity's controls container, if it has one
        View container = getActivity().findViewById(R.id.controlsContainer);
        if(container != null)
            container.setVisibility(View.GONE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host.removeDateListener(this);
        host = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        ActionBar bar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if(bar != null) {
            bar.setTitle(R.string.picking_team_title);
            bar.setSubtitle(getArguments().getString("TITLE"));
        }

        // Loads only when the list is empty, so a restarted fragment keeps teams it already has;
        // an empty result causes a fresh request on each start.
        if(items.size() == 0)
            loadItems();
    }
}
