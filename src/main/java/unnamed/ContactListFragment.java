/*
 * Shows contacts the host pushes through a subscription made in onAttach. The callback refills the
 * shared items list in place and refreshes the adapter once it exists. onCreate builds the adapter
 * over that same list, and onCreateView attaches it to the list view. Row clicks hand the contact
 * to the host through openItem. onStart sets the action bar title and clears the subtitle.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows a list of contacts.
 * The content is provided by the listener.
 */
public class ContactListFragment extends TitledListFragment {

    /**
     * Set in onAttach and cleared in onDetach. A row click while detached would find it null.
     */
    private ItemListListener listener;
    /**
     * The same list instance is handed to the adapter, so updates refill it in place rather than
     * replacing it.
     */
    private final ArrayList<Contact> items = new ArrayList<>();
    private ItemAdapter adapter;

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Assumes row positions match positions in items, which holds while the adapter shows that
        // list unchanged.
        Contact item = items.get(position);
        listener.openItem(item);
    }

    /**
     * The host must implement ItemListListener, otherwise the cast throws. onAttach runs before
     * onCreate, so a callback arriving this early finds no adapter. It still stores the contacts,
     * and the adapter created later is built over the same list.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (ItemListListener) context;
        // Subscribes on every attach. Each delivery replaces the whole list rather than merging
        // into it.
        listener.subscribeItems(new ResultCallback<List<Contact>>() {
            @Override
            public void accept(List<Contact> newItems) {
                items.clear();
                items.addAll(newItems);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built over items itself, so contacts delivered before this point show up without another
        // callback.
        adapter = new ItemAdapter(getContext(), items);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Attached on each view creation, because the adapter outlives the view.
        setListAdapter(adapter);
        return inflater.inflate(R.layout.list_layout, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Returns early when detached or when there is no action bar.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity == null) {
            return;
        }

        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar == null) {
            return;
        }

        actionBar.setTitle(R.string.title_activity_packaging);
        // Clears any subtitle left by a previous screen.
        actionBar.setSubtitle((CharSequence)null);
    }

    public interface ItemListListener {
        void subscribeItems(ResultCallback<List<Contact>> callback);
        void openItem(Contact account);
    }

    /**
     * One line per contact, showing only its name.
     */
    class ItemAdapter extends FilterableAdapter<Contact> {

        ItemAdapter(Context context, List<Contact> data) {
            super(context, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when given one, and inflates a new row only otherwise.
            if (convertView == null) {
                // simple_list_item_1 provides the text1 view read below.
                convertView = View.inflate(parent.getContext(), android.R.layout.simple_list_item_1, null);
            }
            Contact item = getItem(position);
            TextView itemText = (TextView)convertView.findViewById(android.R.id.text1);
            itemText.setText(item.getName());
            return convertView;
        }
    }
}
