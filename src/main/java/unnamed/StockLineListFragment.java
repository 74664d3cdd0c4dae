/*
 * Shows the host's stock items with each product name and its quantity, written as crates times
 * size plus a remainder when crate data is set. onAttach casts the context to ProductListCallbacks
 * and takes its list, and onCreateView wraps that same list in a ProductAdapter. Every change goes
 * back to the host: a tap asks it to edit the item at that position, a long press asks it to
 * remove it, the add button asks it to add one, and any options item asks it to save. The fragment
 * never changes the list itself.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

/**
 * Shows the list returned by getStockItems in onAttach as is. The host changes that list and calls
 * refresh() to redraw it.
 */
public class StockLineListFragment extends TitledListFragment implements AdapterView.OnItemLongClickListener {
    /**
     * Does nothing before onCreateView has built the adapter.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Implemented by the host activity, which onAttach casts the context to. editProduct and
     * removeProduct receive list positions, and getStockItems supplies the list the adapter is
     * built on.
     */
    public interface ProductListCallbacks {
        void editProduct(int index);
        void addProduct();
        void removeProduct(int index);
        void save();
        String getProductListTitle();
        List<StockItem> getStockItems();
    }

    private ProductListCallbacks callbacks;
    private ProductAdapter adapter;
    /**
     * This is the host's own list and is not copied here. The adapter is built on it in
     * onCreateView, so edits the host makes reach the screen once refresh notifies the adapter.
     */
    private List<StockItem> products;

    public StockLineListFragment() {
    }

    /**
     * Binds each row to the limited_text_search_entry layout: text1 shows the product name and
     * text2 shows the quantity text worked out below.
     */
    class ProductAdapter extends FilterableAdapter<StockItem> {

        ProductAdapter(Context context, List<StockItem> products) {
            super(context, products);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and a new row is inflated only when none is passed in.
            // Both text views are set on every bind, so no old values remain.
            View view = convertView;
            if (view == null) {
                view = View.inflate(parent.getContext(), R.layout.limited_text_search_entry, null);
            }

            StockItem item = getItem(position);

            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            textView.setText(item.getProduct().getName());

            textView = (TextView) view.findViewById(android.R.id.text2);
            String text;
            // Missing or non-positive crate data shows the plain quantity. Example: 41 as 3 crates
            // of 12 shows "3x12 + 5", and 36 shows "3x12". A quantity below crates times size
            // shows no remainder.
            if (item.getCrateQuantity() == null || item.getCrateSize() == null || item.getCrateQuantity() <= 0 || item.getCrateSize() <= 0) {
                text = Integer.toString(item.getQuantity());
            } else {
                int diff = item.getQuantity() - item.getCrateQuantity() * item.getCrateSize();
                text = new StringBuilder().append(Integer.toString(item.getCrateQuantity())).append("x").append(Integer.toString(item.getCrateSize())).append(diff > 0 ? " + " + Integer.toString(diff) : "").toString();
            }

            textView.setText(text);

            return view;
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // position is passed to the host as an index into its stock item list.
        callbacks.editProduct(position);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host does not implement ProductListCallbacks. The
        // list is read here, before onCreateView, so it is ready when the adapter is built.
        callbacks = (ProductListCallbacks)context;
        this.products = callbacks.getStockItems();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.product_list, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.product_list, container, false);

        // The fragment is attached at this point, so getActivity returns the host. This adapter is
        // the one refresh notifies later.
        adapter = new ProductAdapter(getActivity(), products);
        adapter.notifyDataSetChanged();
        setListAdapter(adapter);

        // The long-press listener is attached to the ListView directly. Plain taps still arrive
        // through onListItemClick.
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        listView.setOnItemLongClickListener(this);

        Button button = (Button)view.findViewById(R.id.addProduct);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StockLineListFragment.this.callbacks.addProduct();
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment no longer holds the host once detached. The click handlers use
        // callbacks and need the fragment attached.
        callbacks = null;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id){
        // Removes at once with no confirmation. Returning true keeps an item click from following.
        StockLineListFragment.this.callbacks.removeProduct(position);
        // The toast shows as soon as the callback returns. The row itself is only redrawn when the
        // host calls refresh.
        Toast.makeText(getActivity(), "Product Removed", Toast.LENGTH_LONG).show();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every options item triggers save, because the item id is not checked.
        callbacks.save();
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

        // getActivity is null when the fragment is not attached, and the title is then left as it
        // is. The cast requires an AppCompatActivity host.
        AppCompatActivity activity = (AppCompatActivity)getActivity();
        if (activity == null) {
            return;
        }

        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar == null) {
            return;
        }

        // The title is read from the host each time the fragment starts, so a title the host has
        // changed shows on return to this screen.
        actionBar.setTitle(callbacks.getProductListTitle());
    }
}
