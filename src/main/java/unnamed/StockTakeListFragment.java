/*
 * Shows the stock takes loaded through the host activity and routes user actions back to it. A tap
 * selects an entry, a long press asks before deleting, and the add menu item asks the host to
 * create one. The load starts in onAttach, and its result becomes both the stockTakes list and the
 * adapter's backing list. Positions in the view therefore index straight into stockTakes.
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

import androidx.appcompat.app.AlertDialog;

import java.util.List;

public class StockTakeListFragment extends TitledListFragment implements AdapterView.OnItemLongClickListener {
    public interface StockTakeListener {
        void loadStockTakes(ResultCallback<List<Stock>> callback);
        void selectStockTake(Stock stock);
        void deleteStockTake(Stock stock);
        void addStockTake();
    }

    private StockTakeListener host;

    /**
     * Until the load delivers, this is null and no adapter is set, so there are no rows to click.
     */
    private List<Stock> stockTakes;
    private FilterableAdapter<Stock> adapter;

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        host.selectStockTake(stockTakes.get(position));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = (StockTakeListener) context;

        host.loadStockTakes(new ResultCallback<List<Stock>>() {
            @Override
            public void accept(List<Stock> stock) {
                stockTakes = stock;
                // The adapter wraps the host's list directly, so removals from stockTakes show up
                // after notifyDataSetChanged.
                adapter = new FilterableAdapter<>(getActivity(), stockTakes);
                adapter.notifyDataSetChanged();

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

        inflater.inflate(R.menu.menu_stock_take, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.stock_list_fragment, container, false);

        ListView view = root.findViewById(android.R.id.list);
        // The long-click listener is set on the list inside the inflated layout; plain taps arrive
        // through onListItemClick.
        view.setOnItemLongClickListener(this);

        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final Stock stock = stockTakes.get(position);

        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle("Delete");
        builder.setMessage("Do you want to delete this stock take?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog can be answered after the fragment detaches, so the host call is
                // skipped when host is null, but the row is still removed locally. Removal uses
                // the position captured at the long press and requires the host's list to support
                // remove.
                if(host != null) host.deleteStockTake(stock);
                stockTakes.remove(position);
                adapter.notifyDataSetChanged();
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.add_stock_take) {
            // The menu only signals the request to the host; this list is not reloaded here.
            host.addStockTake();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
