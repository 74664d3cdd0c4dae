/*
 * Collects a house, a picker and a product plus a typed weight, then hands their guids and the
 * weight to the host activity. The host sets each selection with setHouse, setPicker or
 * setProduct, which relabel the matching button and re-run updateControls; the three select
 * buttons only ask the host to open a chooser. updateControls enables the weight field only when
 * all three selections are set, and enables confirm only when the text also parses to a positive
 * number. Confirming, by button or the keyboard's Go action, parses again, scales by 2.20462 when
 * the farm's unit is not Kg, and calls onWeightConfirmed. onAttach requires the host to implement
 * WeightEntryListener and reads the unit from the farm.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.UUID;

public class WeightEntryFragment extends InjectedDialogFragment {
    private House firstSelection;
    private PickerSelection secondSelection;
    private Product thirdSelection;
    private Button firstSelectButton;
    private Button secondSelectButton;
    private Button thirdSelectButton;
    private Button confirmButton;
    private EditText weightInput;
    private boolean useImperial;
    private WeightEntryListener listener;

    public interface WeightEntryListener {
        void onWeightConfirmed(UUID houseGuid, UUID pickerGuid, UUID crateGuid, double weight);
        void onSelectHouseClicked();
        void onSelectPickerClicked();
        void onSelectProductClicked();
    }

    /**
     * Text such as "12.5" enables confirm; "0", "-3" or "." do not, because an unparsable value
     * leaves weight null and zero or negative values fail the > 0 test.
     */
    private void updateControls() {
        if(weightInput != null)
            weightInput.setEnabled(firstSelection != null && secondSelection != null && thirdSelection != null);

        Double weight = null;
        if(weightInput != null && weightInput.getText().length() > 0) {
            try {
                weight = Double.parseDouble(weightInput.getText().toString());
            } catch (NumberFormatException ignored) {}
        }

        if(confirmButton != null)
            confirmButton.setEnabled(firstSelection != null && secondSelection != null && thirdSelection != null && weight != null && weight > 0);
    }

    /**
     * Before the view exists, only the field is stored and no button is relabelled.
     */
    public void setHouse(House firstSelection) {
        this.firstSelection = firstSelection;

        if(firstSelectButton != null) {

            if (firstSelection != null)
                firstSelectButton.setText(firstSelection.getName());
            else
                firstSelectButton.setText(R.string.house);

        }

        updateControls();
    }

    public void setPicker(PickerSelection secondSelection) {
        this.secondSelection = secondSelection;

        if(secondSelectButton != null) {

            if (secondSelection != null)
                secondSelectButton.setText(secondSelection.toString());
            else
                secondSelectButton.setText(R.string.picker);

        }

        updateControls();
    }

    /**
     * Unlike the other setters, this also clears the weight, focuses the field and shows the soft
     * keyboard, so entry moves straight on to the weight.
     */
    public void setProduct(Product thirdSelection) {
        this.thirdSelection = thirdSelection;

        if(thirdSelectButton != null) {

            if (thirdSelection != null)
                thirdSelectButton.setText(thirdSelection.getName());
            else
                thirdSelectButton.setText(R.string.crate);

        }

        updateControls();

        if(weightInput != null) {
            weightInput.setText("");
            weightInput.requestFocus();
            if (getActivity() != null) {
                InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.showSoftInput(weightInput, InputMethodManager.SHOW_IMPLICIT);
            }

            // A harvest value below 1 after conversion pre-fills "0." with the cursor at the end.
            // Example: harvest 2.0 with an imperial farm gives 2.0 / 2.20462 ≈ 0.907, so "0." is
            // filled; with Kg, 2.0 is not below 1 and the field stays empty.
            if(thirdSelection != null && thirdSelection.harvest != null && thirdSelection.harvest > 0) {
                double weight = useImperial ? thirdSelection.harvest / 2.20462 : thirdSelection.harvest;
                if(weight < 1) {
                    weightInput.setText("0.");
                    weightInput.setSelection(weightInput.getText().length());
                }
            }
        }

        // Runs again after the text reset above, so the enabled states match the final text.
        updateControls();
    }

    private View.OnClickListener firstSelectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the listener once into a local, so the null check and the call use the same
            // reference even if onDetach clears the field.
            WeightEntryListener l = listener;
            if(l != null)
                l.onSelectHouseClicked();
        }
    };

    private View.OnClickListener secondSelectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WeightEntryListener l = listener;
            if(l != null)
                l.onSelectPickerClicked();
        }
    };

    private View.OnClickListener thirdSelectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WeightEntryListener l = listener;
            if(l != null)
                l.onSelectProductClicked();
        }
    };

    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WeightEntryListener l = listener;
            if(l == null)
                return;

            House f = firstSelection;
            PickerSelection s = secondSelection;
            Product t =  thirdSelection;

            Double weight = null;
            if(weightInput != null) {
                // Reached through a confirm button that updateControls enabled only after this
                // same text parsed as a positive number, or through the Go action, which checks
                // isEnabled first.
                weight = Double.valueOf(weightInput.getText().toString());
            }

            // !(weight > 0) also rejects NaN, because NaN > 0 is false.
            if(f == null || s == null || t == null || weight == null || !(weight > 0))
                return;

            if(useImperial) {
                // Example: an entry of 0.5 with a non-Kg farm is reported as 0.5 × 2.20462 =
                // 1.10231.
                weight *= 2.20462;
            }

            // The picker's guid comes from the wrapped picker, not from the selection object.
            l.onWeightConfirmed(f.guid, s.getPicker().guid, t.guid, weight);
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement WeightEntryListener; attaching to any other context
        // fails at once.
        if(!(context instanceof WeightEntryListener))
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");

        listener= (WeightEntryListener)context;

        FarmRepository repository = ServiceLocatorHolder.getInstance().lookup(FarmRepository.class);

        Farm f = repository.getFarm();
        // Any unit other than WeightUnit.Kg counts as imperial, both for the confirm scaling and
        // for the harvest check in setProduct.
        useImperial = f.weightUnit != WeightUnit.Kg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.weight_entry_fragment_house, container, false);

        firstSelectButton = (Button)view.findViewById(R.id.btn_1);
        firstSelectButton.setOnClickListener(firstSelectClickListener);

        secondSelectButton = (Button)view.findViewById(R.id.btn_2);
        secondSelectButton.setOnClickListener(secondSelectClickListener);

        thirdSelectButton = (Button)view.findViewById(R.id.btn_3);
        thirdSelectButton.setOnClickListener(thirdSelectClickListener);

        confirmButton = (Button)view.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(confirmClickListener);

        weightInput = (EditText)view.findViewById(R.id.et_weight);
        // Starts disabled and unfocusable; the runnable posted below makes it focusable again
        // after 500 ms, and updateControls decides whether it is enabled.
        weightInput.setEnabled(false);

        weightInput.setFocusable(false);
        weightInput.setFocusableInTouchMode(false);

        weightInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateControls();

                try {
                    double d = Double.parseDouble(s.toString());
                    // A value of 100 or more gets "0." inserted in front, so typing "250" becomes
                    // "0.250". The insert fires this watcher again, but 0.25 is below 100, so it
                    // stops there.
                    if(d >= 100) {
                        s.insert(0, "0.");
                    }
                }
                catch (NumberFormatException ignored) {}
            }
        });

        weightInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Go action confirms only while the button is enabled; returning
                // false still lets the default editor handling run.
                if(actionId == EditorInfo.IME_ACTION_GO) {
                    if(confirmButton.isEnabled()) {
                        confirmClickListener.onClick(v);
                    }
                }

                return false;
            }
        });

        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(weightInput != null) {
                    weightInput.setFocusable(true);
                    weightInput.setFocusableInTouchMode(true);
                }
            }
        }, 500);



        updateControls();


        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the buttons makes the setters and onResume skip view work once the view is gone.
        confirmButton = null;
        firstSelectButton = null;
        secondSelectButton = null;
        thirdSelectButton = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A null listener turns every click handler into a no-op after detach.
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the update when no view exists.
        if(confirmButton == null)
            return;

        updateControls();
    }
}
