/*
 * Lists stock transactions delivered by the host, which must implement TransactionListener and
 * hands data over through a load callback registered in onAttach. Each delivery copies the list
 * and installs a fresh adapter, and taps and long presses index that copy. A tap opens a
 * transaction through the host, a long press confirms and deletes it, and the export menu item
 * asks the host to export.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.app.AlertDialog;

public class TransactionListFragment extends TitledListFragment implements AdapterView.OnItemLongClickListener {

    private TransactionListener listener;
    private List<StockTransaction> transactions;
    private TransactionAdapter transactionAdapter;

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // position is used directly as an index into the local copy.
        listener.onTransactionSelected(transactions.get(position));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        listener = (TransactionListener) context;
        // Each call replaces both the list and the adapter, discarding any earlier local removals.
        listener.addLoadCallback(new ResultCallback<List<StockTransaction>>() {
            @Override
            public void accept(List<StockTransaction> obj) {
                // Copied so that removals on delete touch only this list, not the one the host
                // passed in.
                transactions = new ArrayList<>(obj);
                transactionAdapter = new TransactionAdapter(getActivity(), transactions);

                transactionAdapter.notifyDataSetChanged();
                setListAdapter(transactionAdapter);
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

        // Adds the export action handled in onOptionsItemSelected.
        inflater.inflate(R.menu.export, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Long presses go to onItemLongClick, while normal taps reach onListItemClick.
        View view = inflater.inflate(R.layout.fragment_transaction_list, container, false);

        ((ListView) view.findViewById(android.R.id.list)).setOnItemLongClickListener(this);

        return view;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {
        // The transaction is fetched now, so the host gets the item that was pressed even though
        // the dialog answers later.
        final StockTransaction transaction = transactions.get(position);

        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle("Delete");
        builder.setMessage("Do you want to delete this transaction?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The host is told only while attached, but the row is removed locally either way.
                if (listener != null) {
                    listener.onTransactionDeleted(transaction);
                }

                transactions.remove(position);
                transactionAdapter.notifyDataSetChanged();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.create().show();

        // Consumes the long press so no tap follows it.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_export) {
            listener.onExportRequested();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    class TransactionAdapter extends FilterableAdapter<StockTransaction> {

        private java.text.DateFormat dateFormat;

        TransactionAdapter(Context context, List<StockTransaction> items) {
            super(context, items);

            // Uses the user's date format setting for the Context looked up from
            // ServiceLocatorHolder.
            dateFormat = DateFormat.getDateFormat(ServiceLocatorHolder.getInstance().lookup(Context.class));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), android.R.layout.simple_list_item_2, null);
            }
            // The title is the signer's name, or empty when there is no signer. The subtitle is
            // the reference, " - " and the date, e.g. "R7 - " followed by the date. A null or
            // empty reference gives the date alone.
            StockTransaction item = getItem(position);

            ((TextView) convertView.findViewById(android.R.id.text1))
                    .setText(item.getSigner() != null ? item.getSigner().getName() : "");
            ((TextView) convertView.findViewById(android.R.id.text2))
                    .setText(item.getReference() != null && item.getReference().length() > 0
                            ? item.getReference() + " - " + dateFormat.format(item.getDate())
                            : dateFormat.format(item.getDate()));
            return convertView;
        }
    }

    /**
     * Contract the host activity implements; onAttach casts the context to it and registers the
     * load callback through addLoadCallback.
     */
    public interface TransactionListener {
        void onTransactionSelected(StockTransaction transaction);

        void onTransactionDeleted(StockTransaction transaction);

        void onExportRequested();

        void addLoadCallback(ResultCallback<List<StockTransaction>> callback);

        boolean isLocked();

        boolean isReadOnly();
    }
}
