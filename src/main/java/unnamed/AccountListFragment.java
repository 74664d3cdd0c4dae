/*
 * Lists the packaging accounts of one contact and hands the chosen account to the host activity.
 * onAttach reads the contact GUID from the arguments and takes the host as the listener. onCreate
 * binds an adapter to the shared accounts list. onCreateView asks the listener to load accounts,
 * and the callback refills that list and refreshes the adapter. A tap looks up the row's account
 * in the adapter and passes it to openAccount.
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
import java.util.UUID;

/**
 * Shows the packaging accounts of a contact.
 * The account content is provided by the listener.
 */
public class AccountListFragment extends TitledListFragment {

    private UUID contactGuid;
    private AccountListListener listener;
    /**
     * Final, so loaded results are copied into this list rather than replacing it.
     */
    private final ArrayList<PackagingHireSummary> accounts = new ArrayList<>();
    private AccountAdapter adapter;

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The position comes straight from the list view, so it indexes the adapter's current
        // rows.
        PackagingHireSummary account = adapter.getItem(position);
        listener.openAccount(account);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // When arguments exist, ContactGuid must hold a valid UUID string, or UUID.fromString
            // throws.
            contactGuid = UUID.fromString(arguments.getString("ContactGuid"));
        }
        // The host activity must implement AccountListListener; otherwise this cast throws
        // ClassCastException while the fragment attaches.
        listener = (AccountListListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new AccountAdapter(getContext(), accounts);
        setListAdapter(adapter);

        Bundle args = getArguments();
        if (args != null) {
            String contactName = args.getString("ContactName");
            setTitles(getString(R.string.title_activity_packaging), contactName);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs on every view creation, so recreating the view reloads the accounts.
        listener.loadAccounts(contactGuid, new ResultCallback<List<PackagingHireSummary>>() {
            @Override
            public void accept(List<PackagingHireSummary> newAccounts) {
                // Clearing first means each callback replaces the whole list, so repeated loads
                // never add duplicate rows.
                accounts.clear();
                accounts.addAll(newAccounts);
                // The guard skips the refresh if the adapter is not yet built.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
        return inflater.inflate(R.layout.list_layout, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface AccountListListener {

        void loadAccounts(UUID guid, ResultCallback<List<PackagingHireSummary>> callback);
        void openAccount(PackagingHireSummary account);
    }

    class AccountAdapter extends FilterableAdapter<PackagingHireSummary> {

        AccountAdapter(Context context, List<PackagingHireSummary> data) {
            super(context, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), android.R.layout.simple_list_item_2, null);
            }
            PackagingHireSummary item = getItem(position);
            TextView headerText = (TextView)convertView.findViewById(android.R.id.text1);
            headerText.setText(item.packaging.description);
            TextView dateText = (TextView)convertView.findViewById(android.R.id.text2);
            // Shows "0" when the account has no hire record; otherwise the closing balance in
            // Double.toString form, so 12 becomes "Balance: 12.0".
            dateText.setText("Balance: " + (item.hire != null ? Double.toString(item.hire.closingBalance) : "0"));
            return convertView;
        }
    }
}
