/*
 * Edits one product line: choosing a product, crate count, crate size, loose count and pallet,
 * then reporting the result to the host as an add or an update. newInstance packs an existing line
 * into arguments. onCreate reads either saved state or those arguments and matches the stored
 * product GUID against the list copied from the host in onAttach. Three text watchers keep
 * crateCount, crateSize and count in step with the fields and recompute totalCount as crateCount ×
 * crateSize + count. The confirm button is enabled only while a product is chosen and that total
 * is above zero.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class ProductEditFragment extends TitledFragment implements DialogInterface.OnClickListener, View.OnClickListener {

    /**
     * The host supplies the selectable products and receives the finished line. The count argument
     * carries the total number of units, not the loose remainder.
     */
    public interface EditCallbacks {
        void updateLine(int updateIndex, Product product, Integer crateCount, Integer crateSize, int count, String pallet);
        void addLine(Product product, Integer crateCount, Integer crateSize, int count, String pallet);
        List<Product> getItems();
    }

    private EditCallbacks callbacks;
    private final List<Product> products = new ArrayList<>();
    private Button productButton;
    private Button confirmButton;
    private Product product;
    /**
     * totalCount is derived from the other three values and is kept alongside them so that it can
     * be saved and restored.
     */
    private int crateCount, crateSize, count, totalCount;
    private String pallet;

    private TextView countLabel;
    private EditText countEdit;
    private TextView crateCountLabel;
    private EditText crateCountEdit;
    private TextView crateSizeLabel;
    private EditText crateSizeEdit;
    private EditText palletEdit;

    private final TextWatcher crateSizeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty or non-numeric text parses as 0, so clearing the field counts as a crate size
            // of zero.
            int crateSize;
            try {
                crateSize = Integer.parseInt(s.toString());
            } catch (Exception e) {
                crateSize = 0;
            }
            ProductEditFragment.this.crateSize = crateSize;
            // For example, 3 crates of 12 plus 4 loose units gives a totalCount of 40.
            ProductEditFragment.this.totalCount =  ProductEditFragment.this.crateCount * crateSize  +  ProductEditFragment.this.count;

            updateConfirmEnabled();
        }
    };

    private final TextWatcher crateCountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            int crateCount;
            try {
                crateCount = Integer.parseInt(s.toString());
            } catch (Exception e) {
                crateCount = 0;
            }
            ProductEditFragment.this.crateCount = crateCount;
            ProductEditFragment.this.totalCount =  ProductEditFragment.this.crateCount * ProductEditFragment.this.crateSize  +  ProductEditFragment.this.count;

            updateConfirmEnabled();
        }
    };

    private final TextWatcher countWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            int count;
            try {
                count = Integer.parseInt(s.toString());
            } catch (Exception e) {
                count = 0;
            }
            ProductEditFragment.this.count = count;
            ProductEditFragment.this.totalCount =  ProductEditFragment.this.crateCount * ProductEditFragment.this.crateSize +  ProductEditFragment.this.count;

            updateConfirmEnabled();
        }
    };

    public ProductEditFragment() {
    }

    /**
     * A null crateCount or crateSize is simply left out of the arguments, and onCreate then keeps
     * those fields at 0. UpdateIndex is always stored, so a fragment made here reports an update
     * and shows the update label.
     */
    public static ProductEditFragment newInstance(int index, UUID guid, Integer crateCount, Integer crateSize, int count, String pallet) {
        Bundle args = new Bundle();
        args.putInt("UpdateIndex", index);
        args.putSerializable("ProductGuid", guid);
        if (crateCount != null) {
            args.putInt("CrateCount", crateCount);
        }
        if (crateSize != null) {
            args.putInt("CrateSize", crateSize);
        }

        // "Count" holds only the loose items left over after full crates
        int remainder = count;
        // For example, count 25 with 2 crates of 10 stores Count 5 and TotalCount 25. Without a
        // positive crate count and crate size, Count stays equal to the total.
        if (crateCount != null && crateCount > 0 && crateSize != null && crateSize > 0) {
            remainder = count - crateCount * crateSize;
        }

        args.putInt("Count", remainder);
        args.putInt("TotalCount", count);
        args.putString("Pallet", pallet);

        ProductEditFragment frag = new ProductEditFragment();
        frag.setArguments(args);
        return frag;
    }

    private void updateConfirmEnabled() {
        confirmButton.setEnabled(product != null && totalCount > 0);
    }
    /**
     * Requires product to be non-null. The crate fields and their labels are hidden for products
     * without crates, leaving only the loose count visible.
     */
    private void setFields(String crateSize, String crateCount, String count) {
        crateCountEdit.setText(crateCount);
        crateSizeEdit.setText(crateSize);
        countEdit.setText(count);

        int visibility = product.hasCrate ? View.VISIBLE : View.GONE;
        crateCountEdit.setVisibility(visibility);
        crateSizeEdit.setVisibility(visibility);
        crateCountLabel.setVisibility(visibility);
        crateSizeLabel.setVisibility(visibility);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callbacks = (EditCallbacks) context;
        products.clear();
        // The products are copied here because onAttach runs before onCreate, and onCreate
        // searches this list for the stored GUID.
        products.addAll(callbacks.getItems());
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        product = products.get(which);
        productButton.setText(product.getName());

        // Picking a product starts a fresh entry. Because the watchers are attached by then, the
        // setFields call below recalculates totalCount: the empty crate count and loose count both
        // parse to 0, so the total ends at 0 and confirm stays disabled.
        confirmButton.setEnabled(false);

        crateSize = 0;
        crateCount = 0;
        count = 0;

        countEdit.setVisibility(View.VISIBLE);
        countLabel.setVisibility(View.VISIBLE);

        // A product with crates gets its own crate quantity pre-filled as the crate size; other
        // products get an empty crate size.
        setFields(product.hasCrate ? Integer.toString(product.crateQuantity) : "", "", "");
    }

    @Override
    public void onClick(View v) {
        // This also runs when the Done action on the loose count field calls it with that field as
        // v.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromInputMethod(v.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);

        Bundle args = getArguments();
        // A fragment created without arguments reports a new line, while one built through
        // newInstance reports an update to the stored index.
        if (args == null) {
            callbacks.addLine(product, crateCount, crateSize, totalCount, palletEdit.getText().toString());
        } else {
            callbacks.updateLine(args.getInt("UpdateIndex"), product, crateCount, crateSize, totalCount, palletEdit.getText().toString());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes priority over the original arguments, so values edited before a
        // recreation survive it.
        Bundle args = savedInstanceState;
        if (args == null) {
            args = getArguments();
        }

        if (args == null) {
            return;
        }

        if(args.containsKey("CrateCount")) {
            crateCount = args.getInt("CrateCount");
        }

        if(args.containsKey("CrateSize")) {
            crateSize = args.getInt("CrateSize");
        }

        count = args.getInt("Count");
        totalCount = args.getInt("TotalCount");
        pallet = args.getString("Pallet");

        UUID guid = (UUID)args.getSerializable("ProductGuid");
        // If no product matches the GUID, product stays null and the confirm button stays disabled
        // until a product is picked.
        for (Product product : products) {
            if (product.guid.equals(guid)) {
                this.product = product;
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.product_edit, container, false);

        productButton = (Button) view.findViewById(R.id.productEditProduct);
        productButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                // The dialog lists the products via their toString, and the fragment itself
                // receives the chosen index in onClick(DialogInterface, int).
                builder.setAdapter(new ArrayAdapter<>(v.getContext(), android.R.layout.simple_list_item_1, android.R.id.text1, products), ProductEditFragment.this);
                builder.setTitle("Select product");
                builder.show();
            }
        });
        if (product != null) {
            productButton.setText(product.getName());
        }

        this.palletEdit = (EditText)view.findViewById(R.id.productEditPallet);
        this.palletEdit.setText(pallet);

        crateCountLabel = (TextView)view.findViewById(R.id.productEditCrateCountLabel);
        // All count fields start hidden and are shown only once a product is known, here or after
        // a product is picked.
        crateCountLabel.setVisibility(View.GONE);

        crateCountEdit = (EditText)view.findViewById(R.id.productEditCrateCount);
        crateCountEdit.setVisibility(View.GONE);

        crateSizeLabel = (TextView)view.findViewById(R.id.productEditCrateSizeLabel);
        crateSizeLabel.setVisibility(View.GONE);

        crateSizeEdit = (EditText)view.findViewById(R.id.productEditCrateSize);
        crateSizeEdit.setVisibility(View.GONE);

        countLabel = (TextView)view.findViewById(R.id.productEditCountLabel);
        countLabel.setVisibility(View.GONE);

        countEdit = (EditText)view.findViewById(R.id.productEditCount);
        countEdit.setVisibility(View.GONE);

        confirmButton = (Button)view.findViewById(R.id.productEditConfirm);
        confirmButton.setOnClickListener(this);
        // This call needs confirmButton to exist, which is why it comes after the lookup; the
        // watchers also call it, so they are attached later.
        updateConfirmEnabled();

        if (product != null) {
            countEdit.setVisibility(View.VISIBLE);
            countLabel.setVisibility(View.VISIBLE);

            // Zero values are shown as empty fields instead of "0".
            String crateSize = "";
            if (this.crateSize > 0) {
                crateSize = Integer.toString(this.crateSize);
            }

            String crateCount = "";
            if (this.crateCount > 0) {
                crateCount = Integer.toString(this.crateCount);
            }

            String count = "";
            if (this.count > 0) {
                count = Integer.toString(this.count);
            }

            setFields(crateSize, crateCount, count);
        }
        // The watchers are attached only after the fields are filled, so filling them does not run
        // the recalculation, and totalCount keeps the value read in onCreate.
        crateCountEdit.addTextChangedListener(crateCountWatcher);
        crateSizeEdit.addTextChangedListener(crateSizeWatcher);
        countEdit.addTextChangedListener(countWatcher);

        countEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // This repeats the confirm button's enabled check, because the keyboard action
                // bypasses the button. Returning false leaves the default IME handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE && product != null && totalCount > 0) {
                    onClick(v);
                }

                return false;
            }
        });

        Bundle args = getArguments();
        if (args != null && args.containsKey("UpdateIndex")) {
            confirmButton.setText(R.string.update);
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (product != null) {
            outState.putSerializable("ProductGuid", product.guid);
        }
        // These keys match the ones onCreate reads, so saved state can stand in for the arguments
        // after a recreation.
        outState.putInt("CrateCount", crateCount);
        outState.putInt("CrateSize", crateSize);
        outState.putInt("Count", count);
        outState.putInt("TotalCount", totalCount);
        outState.putString("Pallet", pallet);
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

        actionBar.setTitle("Add product");
    }
}
