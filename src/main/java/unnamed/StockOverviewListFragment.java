/*
 * Lists the stock takes the host loads and lets the user open, delete or create one. onAttach
 * casts the host to StockTakeCallbacks, builds the adapter over the fragment's own stockTakes list
 * and asks the host to load. The result callback refills that list and only then sets the adapter
 * on the list view. A tap opens the pressed stock take, a long press asks for confirmation before
 * the host deletes it and the row is dropped, and the add menu item asks the host to show the
 * overview.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists stock takes. The host activity must implement StockTakeCallbacks, because onAttach casts
 * the context to it.
 */
public class StockOverviewListFragment extends TitledListFragment implements AdapterView.OnItemLongClickListener {
    /**
     * loadStockTakes hands its results to the callback, which may run later. The list has no
     * adapter, and so no rows, until it does.
     */
    public interface StockTakeCallbacks {
        void showStockTake(Stock stock);
        void deleteStockTake(Stock stock);
        void showOverview();
        void loadStockTakes(ResultCallback<List<Stock>> cb);
    }
    private StockTakeCallbacks callbacks;
    private FilterableAdapter<Stock> adapter;
    /**
     * The adapter reads this list directly. Loads refill it in place rather than replacing it.
     */
    private final List<Stock> stockTakes = new ArrayList<>();

    public StockOverviewListFragment() {
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Rows exist only after the load callback has set the adapter, so the adapter is already
        // in place when a tap arrives.
        callbacks.showStockTake(adapter.getItem(position));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callbacks = (StockTakeCallbacks)context;

        // The adapter must exist before loadStockTakes is called, because the callback may run at
        // once and notifies it.
        adapter = new FilterableAdapter<>(getActivity(), stockTakes);

        // The load runs on every attach, and each result replaces the whole list instead of adding
        // to it.
        callbacks.loadStockTakes(new ResultCallback<List<Stock>>() {
            @Override
            public void accept(List<Stock> results) {
                // results must not be null here, because addAll throws on null.
                stockTakes.clear();
                stockTakes.addAll(results);
                adapter.notifyDataSetChanged();
                // Called on every load result. The list view shows rows only from the first call
                // on.
                setListAdapter(adapter);
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.stock_take_list, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the superclass's list view and only adds the long-press listener. v is checked for
        // null before the listener is attached.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        if (v != null) {
            ListView listView = (ListView) v.findViewById(android.R.id.list);
            listView.setOnItemLongClickListener(this);
        }

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id){
        // The stock is captured now, so the dialog acts on the row that was pressed. position is
        // reused on confirm to drop that row from the backing list.
        final Stock stock = stockTakes.get(position);
        // The dialog is built from the pressed row's context.
        AlertDialog.Builder dlg = new AlertDialog.Builder(view.getContext());
        dlg.setTitle("Delete");
        dlg.setMessage("Do you want to delete this stock take?");
        dlg.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // callbacks is null after onDetach. In that case the delete is skipped, but the
                // row is still removed from the list.
                if (callbacks != null) {
                    callbacks.deleteStockTake(stock);
                }
                stockTakes.remove(position);

                adapter.notifyDataSetChanged();
            }
        });
        dlg.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        dlg.create().show();
        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the addStockTake item is handled here. Every other item goes to the superclass.
        if (item.getItemId() == R.id.addStockTake) {
            callbacks.showOverview();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();

        AppCompatActivity activity = (AppCompatActivity)getActivity();
        if (activity == null) {
            return;
        }

        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar == null) {
            return;
        }

        // A fixed title, unlike the host-supplied title StockLineListFragment uses.
        actionBar.setTitle("Select stock to show");
    }
}
