/*
 * Lists contacts fetched by a ContactListRequest sent through the DispatcherAdapter found in the
 * service locator. On the first start it builds the adapter over the items list and dispatches the
 * request. The callback refills that list and tells the host when it comes back empty. The reprint
 * menu item also reports through onEmpty.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.ListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists contacts loaded through DispatcherAdapter. The host activity must implement ItemListener;
 * onAttach casts to it.
 */
public class CustomerListFragment extends ListFragment {

    public interface ItemListener {
        void onEmpty();
        void onItemSelected(Contact customer);
    }
    /**
     * Set in onAttach and cleared in onDetach. The dispatch callback checks it before calling
     * onEmpty.
     */
    private ItemListener listener;
    private DispatcherAdapter listService;

    private final List<Contact> items = new ArrayList<>();
    private ContactAdapter adapter;

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        // The adapter shares this list, so a row position indexes items directly.
        listener.onItemSelected(items.get(position));
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.listener = (ItemListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // The global locator must already hold a DispatcherAdapter when the fragment is created.
        this.listService = ServiceLocatorHolder.getInstance().lookup(DispatcherAdapter.class);
        // Without this, the fragment's options menu callbacks, including onOptionsItemSelected,
        // are not called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds no menu items of its own.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The reprint menu item is reported through onEmpty.
        if (item.getItemId() == R.id.reprintMenu) {
            listener.onEmpty();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loads only once per fragment instance; later starts reuse the adapter and its data.
        if (adapter == null) {
            // Assigned before dispatching, so the callback always finds the adapter set.
            setListAdapter(adapter = new ContactAdapter(getActivity(), items));
            // The request is sent only once per instance. A result that arrives while the view is
            // gone still refills items for the next start.
            listService.dispatch(new ContactListRequest(true), new DispatchCallback<ContactListRequest, ContactListResult>() {
                @Override
                public void onComplete(ContactListResult result, ContactListRequest request) {
                    // Refills the list in place because the adapter holds this same list.
                    items.clear();
                    items.addAll(result.getContacts());
                    adapter.notifyDataSetChanged();
                    // An empty result is reported to the host through onEmpty, unless the
                    // fragment has been detached from it meanwhile.
                    if (items.size() == 0 && listener != null) {
                        listener.onEmpty();
                    }
                }
            });
        }
        // The cast throws if the host is not an AppCompatActivity.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            // Sets only the subtitle; the title stays as the activity left it.
            actionBar.setSubtitle(R.string.crate_list_title);
        }
    }
}
