/*
 * Edits one order for a host activity that must implement OrderListener. The host supplies the
 * products, summary rows, customer, date and signature fields, and every user action goes back to
 * it as a callback. onAttach fetches the two lists, onCreate caches the text values, and
 * onCreateView builds a product ListView. Its header holds date, customer, docket and notes; its
 * footer holds the buttons, the reference panel and editable rows. Most actions first check
 * isVerified and validateReference and stop if either blocks them. The host pushes changes back in
 * through refreshButtons, updateDetails, setDateText and refreshMenus.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

public class OrderFragment extends InjectedDialogFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private ListView itemList;
    private OrderItemAdapter itemAdapter;
    /**
     * Shared by the adapter and the enable checks; a null or empty list disables save, delete and
     * print.
     */
    private List<StockTransactionDetail> products;
    private OrderListener listener;
    private Button checkoutButton;
    private Button productButton;
    private Button shareButton;
    private Button printButton;
    private EditText noteField;
    private EditText nameField;
    private View infoPanel;
    private TextView labelView;
    private ImageView logoView;
    /**
     * Comes from getSignature and later from updateDetails; any non-empty value makes
     * validateReference refuse the guarded actions.
     */
    private String referenceCode;
    private String label;
    /**
     * These hold the docket and notes text across view recreation. onCreate fills them from the
     * host, onPause refreshes them from the fields, and bindHeader writes them back.
     */
    private String nameText;
    private String noteText;
    private NumberFormat numberFormat;
    private Button dateButton;
    private LinearLayout rowContainer;
    private List<TransactionSummary> entries;
    private Date date;
    private MenuItem saveItem;
    private MenuItem deleteItem;

    /**
     * Shared by the share and print buttons; it reports the current reference code and label
     * through onDetailsChanged.
     */
    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every action in this screen is ignored once the document is signed. It is also ignored
            // once a reference code is set; validateReference then shows a dialog instead.
            if (listener.isVerified()
                    || !validateReference()) {
                return;
            }
            listener.onDetailsChanged(referenceCode, label);
        }
    };

    /**
     * Attached to the add-product button and guarded the same way as the other actions.
     */
    private View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener.isVerified()
                    || !validateReference()) {
                return;
            }
            listener.onAddProduct();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast throws ClassCastException unless the host implements OrderListener. The two
        // lists are fetched only here, so later refreshes reuse these references.
        listener = (OrderListener) context;
        products = listener.getProducts();
        entries = listener.getRows();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        numberFormat = NumberFormat.getIntegerInstance();
        // Without grouping separators, so the row fields read back with Integer.parseInt.
        numberFormat.setGroupingUsed(false);
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);

        // Read once per fragment instance; onPause later replaces nameText and noteText with what
        // the user typed.
        nameText = listener.getDocketNumber();
        noteText = listener.getNotes();
        referenceCode = listener.getSignature();
        label = listener.getSignedBy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.order, menu);

        // Kept so refreshMenus can re-enable them after the product list changes; delete simply
        // mirrors save.
        saveItem = menu.findItem(R.id.action_save);
        saveItem.setEnabled(products != null && products.size() > 0);
        deleteItem = menu.findItem(R.id.action_delete);
        deleteItem.setEnabled(saveItem.isEnabled());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_detail, container, false);

        itemList = (ListView) view.findViewById(android.R.id.list);

        View headerView = inflater.inflate(R.layout.fragment_order_detail_header, itemList, false);
        View footerView = inflater.inflate(R.layout.fragment_order_detail_footer, itemList, false);
        // Header and footer are bound before the adapter exists; bindFooter already reads products
        // and builds the summary rows.
        bindHeader(headerView);
        bindFooter(footerView, inflater);

        itemAdapter = new OrderItemAdapter(getActivity(), products);
        itemAdapter.notifyDataSetChanged();
        // Both are added as non-selectable and before setAdapter, so ListView wraps the adapter.
        // Position 0 is the header and the first product sits at position 1.
        itemList.addHeaderView(headerView, null, false);
        itemList.addFooterView(footerView, null, false);
        itemList.setAdapter(itemAdapter);

        itemList.setOnItemLongClickListener(this);
        itemList.setOnItemClickListener(this);

        return view;
    }

    private void bindHeader(View headerView) {
        dateButton = (Button) headerView.findViewById(R.id.date_button);
        checkoutButton = (Button) headerView.findViewById(R.id.checkout_button);
        nameField = (EditText) headerView.findViewById(R.id.name_field);
        noteField = (EditText) headerView.findViewById(R.id.note_field);

        // A verified document disables every header input.
        dateButton.setEnabled(!listener.isVerified());
        nameField.setEnabled(!listener.isVerified());
        noteField.setEnabled(!listener.isVerified());
        checkoutButton.setEnabled(!listener.isVerified());
        nameField.setText(nameText);
        noteField.setText(noteText);

        noteField.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // Hides the keyboard only when a customer is selected. Otherwise it returns false and the
        // default next-field handling runs.
        noteField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT &&
                        listener != null &&
                        listener.getCustomer() != null) {
                    InputMethodManager imm =
                            (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
        setDateText(listener.getDate());
        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener.isVerified()
                        || !validateReference()) {
                    return;
                }

                // Null when the fragment is no longer attached, in which case the click does
                // nothing.
                FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager == null) {
                    return;
                }

                Bundle args = new Bundle();
                // The key and millisecond value match what DatePickerFragment reads in
                // onCreateDialog. The picked date goes to that fragment's host context or parent
                // fragment, not to this class, which does not implement DateSelectedListener.
                args.putLong("CurrentDate", listener.getDate().getTime());
                DatePickerFragment datePickerFragment = new DatePickerFragment();
                datePickerFragment.setArguments(args);
                datePickerFragment.show(fragmentManager, "datePicker");
            }
        });

        checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before the verified and reference checks, so it closes even
                // when the checkout itself is ignored.
                View focused = getActivity().getCurrentFocus();
                if (focused != null) {
                    InputMethodManager imm =
                            (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromInputMethod(focused.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                }

                if (listener.isVerified()
                        || !validateReference()) {
                    return;
                }
                listener.onCheckout();
            }
        });

        // Once a customer is chosen the checkout button shows its name; otherwise it keeps the
        // layout's text.
        Contact customer = listener.getCustomer();
        if (customer != null) {
            checkoutButton.setText(customer.getName());
        }
    }

    private void bindFooter(View view, LayoutInflater inflater) {
        productButton = (Button) view.findViewById(R.id.add_product_button);
        printButton = (Button) view.findViewById(R.id.print_button);
        infoPanel = view.findViewById(R.id.info_panel);
        labelView = (TextView) view.findViewById(R.id.reference_label);
        logoView = (ImageView) view.findViewById(R.id.reference_logo);
        shareButton = (Button) view.findViewById(R.id.share_button);

        // Share and print run the same handler, and both end in onDetailsChanged.
        shareButton.setOnClickListener(submitClickListener);
        shareButton.setEnabled(!listener.isVerified());
        productButton.setOnClickListener(addClickListener);

        // Adding a product needs a selected customer. The button is removed from layout entirely
        // once verified.
        productButton.setEnabled(listener.getCustomer() != null);
        productButton.setVisibility(listener.isVerified() ? View.GONE : View.VISIBLE);

        rowContainer = (LinearLayout) view.findViewById(R.id.row_container);
        // rowContainer must be assigned first, because refreshRows fills it from entries.
        refreshRows();

        // Printing needs at least one product and an unverified document.
        printButton.setEnabled(products != null && products.size() > 0 && !listener.isVerified());
        printButton.setOnClickListener(submitClickListener);

        // Runs last because it needs infoPanel, printButton, labelView and logoView, and it may
        // hide the print button configured just above.
        refreshHeader();
    }

    private void refreshHeader() {
        // The info panel replaces the print button once a reference or label is known
        infoPanel.setVisibility((referenceCode != null && referenceCode.length() > 0) || (label != null && label.length() > 0) ?
                View.VISIBLE : View.GONE);
        // With a reference of "ABC" and no label, the panel shows and print is hidden; with both
        // empty, the reverse.
        printButton.setVisibility(infoPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        labelView.setText(label);
        if (referenceCode != null && referenceCode.length() > 0) {
            // The logo is redrawn only for a non-empty code; an empty one leaves the previous
            // bitmap in place.
            logoView.setImageBitmap(SvgRenderer.renderSvg(referenceCode));
        }
    }

    private void refreshRows() {
        // Rebuilds from scratch with one inflated row per entry, so refreshMenus can call it again
        // without duplicating views.
        rowContainer.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();

        for (TransactionSummary row : entries) {
            View view = inflater.inflate(R.layout.layout_txn_row, rowContainer, false);

            QuantityWatcher rowWatcher = new QuantityWatcher();
            rowWatcher.quantityField = (EditText) view.findViewById(R.id.quantity);
            rowWatcher.priceField = (EditText) view.findViewById(R.id.unit_price);
            rowWatcher.rowLabel = (TextView) view.findViewById(R.id.product_label);

            // Watchers are attached before the initial setText calls, while row is still null. The
            // text filled in below therefore triggers afterTextChanged without writing back. Edits
            // made after row is set update that TransactionSummary directly.
            rowWatcher.quantityField.addTextChangedListener(rowWatcher);
            rowWatcher.priceField.addTextChangedListener(rowWatcher);

            view.setTag(rowWatcher);

            rowWatcher.rowLabel.setText(row.name);
            rowWatcher.quantityField.setText(numberFormat.format(row.count));
            rowWatcher.priceField.setText(numberFormat.format(row.total));
            rowWatcher.row = row;

            rowContainer.addView(view);
        }
    }

    private boolean validateReference() {
        // Returns true only for a null or empty referenceCode. Otherwise it returns false, and
        // shows the dialog only when a context is available.
        if (!TextUtils.isEmpty(referenceCode)) {
            Context context = getContext();
            if (context != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.details_not_saved_message)
                        .setTitle(R.string.details_not_saved_title)
                        .setPositiveButton(android.R.string.ok, null);
                builder.create().show();
            }
            return false;
        }
        return true;
    }

    /**
     * Called by the host after the customer changes. A null customer disables adding products but
     * leaves the checkout button's previous text.
     */
    public void refreshButtons() {
        Contact customer = listener.getCustomer();
        if (customer != null) {
            checkoutButton.setText(customer.getName());
        }

        productButton.setEnabled(customer != null);
    }

    /**
     * sticker becomes referenceCode and reference becomes label, then refreshHeader updates the
     * panel and logo. From now on a non-empty sticker makes validateReference block the guarded
     * actions.
     */
    public void updateDetails(String sticker, String reference, Date orderDate) {
        this.referenceCode = sticker;
        this.label = reference;
        this.date = orderDate;
        refreshHeader();

        // itemList is null until onCreateView runs, so an earlier call only stores the values.
        if (itemList != null) {
            // Scroll to the end so the footer is visible
            itemList.post(new Runnable() {
                @Override
                public void run() {
                    // getAdapter returns the header-wrapped adapter, whose count includes header
                    // and footer; with 3 products it is 5. Posting waits until the list has been
                    // laid out.
                    itemList.setSelection(itemList.getAdapter().getCount());
                }
            });
        }
    }

    /**
     * Before onCreateView the button is null and nothing is drawn; bindHeader sets the text later.
     * The date must be non-null and is formatted in the default locale's medium style.
     */
    public void setDateText(Date date) {
        if (dateButton != null) {
            dateButton.setText(SimpleDateFormat.getDateInstance().format(date));
        }
    }

    /**
     * Called by the host after the products change. It redraws the list, rebuilds the rows, and
     * re-enables print, save and delete by the product count alone.
     */
    public void refreshMenus() {
        if (itemAdapter != null) {
            itemAdapter.notifyDataSetChanged();
        }

        refreshRows();

        if (printButton != null) {
            printButton.setEnabled(products != null && products.size() > 0);
        }
        if (saveItem != null) {
            saveItem.setEnabled(products != null && products.size() > 0);
        }
        if (deleteItem != null && saveItem != null) {
            deleteItem.setEnabled(saveItem.isEnabled());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener.isVerified()
                || !validateReference()) {
            return;
        }
        // getItemAtPosition goes through the header-wrapped adapter, so the header offset is
        // already applied.
        listener.onProductSelected((StockTransactionDetail) itemList.getItemAtPosition(position));
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener.isVerified()
                || !validateReference()) {
            // Returning true even when blocked consumes the long press, so no click follows it.
            return true;
        }

        listener.onProductRemoved((StockTransactionDetail) itemList.getItemAtPosition(position));
        Toast.makeText(getActivity(), "Product Removed", Toast.LENGTH_LONG).show();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Saving needs a selected customer, as adding a product does.
        if ((item.getItemId() == R.id.action_save || item.getItemId() == R.id.action_delete)
                && listener.getCustomer() == null) {
            return true;
        }

        if (item.getItemId() == R.id.action_save) {
            // The check above guarantees a customer here. Without an email the order is saved at
            // once. With one, Yes emails and No saves, both with the same arguments.
            if (TextUtils.isEmpty(listener.getCustomer().email)) {
                // The nameField text fills the reference parameter, referenceCode the signature
                // parameter and label the signedBy parameter.
                listener.onSaveOrder(listener.getDate(),
                        nameField.getText().toString(),
                        noteField.getText().toString(),
                        referenceCode, label, listener.getSignedDate());
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.order_email_title)
                        .setMessage(R.string.order_email_message)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onEmailOrder(listener.getDate(), nameField.getText().toString(), noteField.getText().toString(), referenceCode, label, listener.getSignedDate());
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onSaveOrder(listener.getDate(), nameField.getText().toString(), noteField.getText().toString(), referenceCode, label, listener.getSignedDate());
                            }
                        });

                builder.create().show();
            }
            return true;
        }

        if (item.getItemId() == R.id.action_delete) {
            // After onViewOrder runs, the call still falls through to super.
            listener.onViewOrder(listener.getDate(), nameField.getText().toString(), noteField.getText().toString(), referenceCode, label, listener.getSignedDate());
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The host must be an AppCompatActivity or this cast throws.
        ActionBar helper = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (helper != null) {
            helper.setTitle(listener.getCustomerName());
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The null checks cover a pause before any view was created; the saved text is written
        // back into the fields when bindHeader runs again.
        if (noteField != null) {
            noteText = noteField.getText().toString();
        }
        if (nameField != null) {
            nameText = nameField.getText().toString();
        }
    }

    /**
     * Returns true only when the unsaved-changes dialog was shown. It returns false once verified or
     * when there are no products.
     */
    public boolean confirmBack() {
        if (listener.isVerified()) {
            return false;
        }

        // products must be non-null at this point.
        if (products.size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.action_unsaved_changes)
                    .setPositiveButton(getString(R.string.action_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Yes pops this screen off the back stack; Cancel only closes the
                            // dialog.
                            getFragmentManager().popBackStack();
                        }
                    })
                    .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    })
                    .show();
        } else {
            return false;
        }

        return true;
    }

    /**
     * One instance per summary row, listening to both of its fields. A change in either field
     * reparses both and overwrites count and total. For example, quantity "3" with price "" gives
     * count 3 and total 0.
     */
    class QuantityWatcher implements TextWatcher {
        EditText quantityField;
        EditText priceField;
        TextView rowLabel;
        public TransactionSummary row;

        private QuantityWatcher() {
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Input that cannot be parsed counts as zero
            int quantity = 0;
            int price = 0;
            try {
                quantity = Integer.parseInt(quantityField.getText().toString());
            } catch (Exception e) {
            }
            try {
                price = Integer.parseInt(priceField.getText().toString());
            } catch (Exception e) {
            }

            // The price is stored in total as typed, not multiplied by quantity.
            if (row != null) {
                row.total = price;
                row.count = quantity;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Drops the host reference taken in onAttach.
        listener = null;
    }

    /**
     * Each row shows the product name and, when crate data is complete and positive, the quantity
     * in crates-times-size form.
     */
    class OrderItemAdapter extends FilterableAdapter<StockTransactionDetail> {
        OrderItemAdapter(Context context, List<StockTransactionDetail> items) {
            super(context, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.layout_simple_list_item_2, null);
            }
            StockTransactionDetail product = getItem(position);

            ((TextView) convertView.findViewById(android.R.id.text1)).setText(product.getProduct().getName());

            TextView subText = (TextView) convertView.findViewById(android.R.id.text2);
            if (product.getCrateQuantity() != null && product.getCrateSize() != null &&
                    product.getCrateQuantity() > 0 && product.getCrateSize() > 0) {
                // Loose units left after full crates: quantity 26 with 2 crates of 12 gives 2 and
                // shows "2x12 + 2". Quantity 24 shows "2x12", since a zero or negative remainder
                // adds no suffix.
                int singles = product.quantity - (product.getCrateQuantity() * product.getCrateSize());

                subText.setText(Integer.toString(product.getCrateQuantity()) + "x" +
                        Integer.toString(product.getCrateSize()) + (singles > 0 ? " + " + Integer.toString(singles) : ""));
            } else {
                // Missing, zero or negative crate values fall back to the plain quantity.
                subText.setText(Integer.toString(product.getQuantity()));
            }
            return convertView;
        }
    }

    /**
     * Contract the host activity implements; onAttach casts the context to it. The email, view and
     * save callbacks share one argument order.
     */
    public interface OrderListener {
        List<StockTransactionDetail> getProducts();

        void onProductSelected(StockTransactionDetail product);

        void onProductRemoved(StockTransactionDetail product);

        void onAddProduct();

        void onEmailOrder(Date date, String reference, String notes, String signature, String signedBy, Date signedDate);

        void onViewOrder(Date date, String reference, String notes, String signature, String signedBy, Date signedDate);

        void onSaveOrder(Date date, String reference, String notes, String signature, String signedBy, Date signedDate);

        String getDocketNumber();

        String getNotes();

        String getSignature();

        String getSignedBy();

        Date getDate();

        Date getSignedDate();

        Contact getCustomer();

        List<TransactionSummary> getRows();

        void onClearRequested();

        void onCheckout();

        String getCustomerName();

        void onDetailsChanged(String code, String label);

        boolean isLocked();

        boolean isVerified();

        boolean isReadOnly();
    }
}
