/*
 * Dialog for entering an integer quantity in one of three modes chosen by the factory: a
 * PickingRecord, a PickingHouseTotal, or a bare count for a Product. When the product has a
 * positive crate quantity and multiples are allowed, a crate layout splits the quantity into whole
 * crates plus loose units, and applyQuantity joins them again. Text watchers keep count and extra
 * in step with the inputs and disable OK on text that does not parse. OK or the keyboard's Done
 * action applies the value and notifies the listener for the mode. cancelCallback fires at most
 * once, from cancel or from dismiss, and dismiss also follows OK.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class QuantityDialogFragment extends InjectedDialogFragment implements TextWatcher {

    public interface PackListener {
        void onPackSet(PickingRecord pack);
    }

    public interface BoxListener {
        void onBoxSet(PickingHouseTotal box);
    }

    public interface CountListener {
        void onCountSet(Product crate, int count);
    }

    private ResultCallback<Void> cancelCallback;
    private Product crate;
    /**
     * Loose units; in the crate layout it holds only the remainder left after whole crates are
     * taken out.
     */
    private Integer count;
    private Button okButton;
    private PickingHouseTotal box;
    private PickingRecord pack;
    /**
     * Whole crates entered in the crate layout; stays null when no crate field exists.
     */
    private Integer extra;
    private PackListener itemListener;
    private BoxListener boxListener;
    private CountListener countListener;
    /**
     * Only the pack factory can set this to false, which forces the plain layout even for a crated
     * product.
     */
    private boolean allowMultiple = true;

    public static QuantityDialogFragment newPackInstance(PickingRecord pack, Product crate, boolean allowMultiple,
                                                         PackListener listener, ResultCallback<Void> cancelCallback) {
        QuantityDialogFragment instance = new QuantityDialogFragment();
        instance.pack = pack;
        instance.itemListener = listener;
        instance.cancelCallback = cancelCallback;
        // count is read from the target again in onCreateDialog, so a quantity changed before the
        // dialog is built is picked up there.
        instance.count = pack.getQuantity();
        instance.crate = crate;
        instance.allowMultiple = allowMultiple;
        return instance;
    }

    public static QuantityDialogFragment newBoxInstance(PickingHouseTotal box, Product crate, BoxListener listener, ResultCallback<Void> cancelCallback) {
        QuantityDialogFragment instance = new QuantityDialogFragment();
        instance.box = box;
        instance.boxListener = listener;
        instance.cancelCallback = cancelCallback;
        instance.count = box.getQuantity();
        instance.crate = crate;
        return instance;
    }

    public static QuantityDialogFragment newCountInstance(Product crate, int originalCount, CountListener listener, ResultCallback<Void> cancelCallback) {
        QuantityDialogFragment instance = new QuantityDialogFragment();
        instance.crate = crate;
        instance.count = originalCount;
        instance.countListener = listener;
        instance.cancelCallback = cancelCallback;
        return instance;
    }

    private void applyQuantity() {
        // if we represent a crate, translate extra crates to extra quantity
        if (crate != null && crate.isHasCrate() && crate.getCrateQuantity() > 0 && extra != null && extra > 0) {
            // e.g. 2 crates of 12 plus 5 loose units gives a count of 29; extra is only set when
            // the crates field exists.
            count += extra * crate.getCrateQuantity();
        }
        // The first non-null target wins: pack, then box, otherwise the count listener.
        if (pack != null) {
            pack.setQuantity(count);
            itemListener.onPackSet(pack);
        } else if (box != null) {
            box.setQuantity(count);
            boxListener.onBoxSet(box);
        } else {
            countListener.onCountSet(crate, count);
        }
    }

    @Override
    public void afterTextChanged(Editable text) {
        String value = text.toString();
        // An emptied field counts as 0, so clearing the input leaves OK enabled.
        if (value.length() == 0) {
            value = "0";
        }
        try {
            count = Integer.parseInt(value);
            okButton.setEnabled(true);
        } catch (Exception ignored) {
            okButton.setEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {
        final Context context = getContext();
        // use the theme passed in the arguments, if any
        final AlertDialog.Builder builder;
        // The dialog theme can come from an int argument under the key Theme; without it the
        // context's default theme is used.
        if (getArguments() != null && getArguments().containsKey("Theme")) {
            int themeResId = getArguments().getInt("Theme");
            builder = new AlertDialog.Builder(context, themeResId);
        } else {
            builder = new AlertDialog.Builder(context);
        }

        builder.setTitle(R.string.picking_quantity_title);
        // The crate layout, with its extra crates field, is used only for a product that has
        // crates, has a positive crate quantity and has allowMultiple set.
        View view = View.inflate(getActivity(), crate != null && allowMultiple && crate.isHasCrate() &&
                crate.getCrateQuantity() > 0 ? R.layout.quantity_crate_dialog : R.layout.quantity_plain_dialog, null);
        builder.setView(view);
        // Refreshes count from the target so the dialog starts from its current quantity.
        if (pack != null) {
            count = pack.getQuantity();
        } else if (box != null) {
            count = box.getQuantity();
        }
        builder.setTitle(crate != null ? crate.getName() : "");
        TextView crateLabel = view.findViewById(R.id.crateQuantity);
        if (crateLabel != null) {
            crateLabel.setText(crate != null ? "x" + crate.getCrateQuantity() : "Crate");
        }
        final EditText extraInput = view.findViewById(R.id.extraInput);
        if (extraInput != null) {
            // Splits the quantity with integer division into whole crates and a remainder, e.g. 29
            // with 12 per crate gives extra 2 and count 5.
            if (count != null) {
                extra = count / crate.getCrateQuantity();
                extraInput.setText(Integer.toString(extra));
                count -= (extra * crate.getCrateQuantity());
            }

            // Added after the prefill above so setText does not fire it; empty text counts as 0
            // crates and text that does not parse disables OK.
            extraInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable text) {
                    final String t = text.toString();
                    String value = t == null || t.length() == 0 ? "0" : t;
                    try {
                        extra = Integer.parseInt(value);
                        okButton.setEnabled(true);
                    }
                    catch (Exception ignored) {
                        okButton.setEnabled(false);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                }

                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                }
            });
        }
        final EditText countInput = view.findViewById(R.id.quantityText);
        // The count watcher is added below, after this setText, so prefilling does not overwrite
        // count.
        countInput.setText(Integer.toString(count));
        countInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Same rule as the amount field: Done applies only while OK is enabled, otherwise
                // the keyboard handles the action.
                if (okButton.isEnabled() && actionId == EditorInfo.IME_ACTION_DONE) {
                    applyQuantity();
                    dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });
        countInput.addTextChangedListener(QuantityDialogFragment.this);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                applyQuantity();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dlg) {
                // okButton exists only once the dialog is shown; focus goes to the crates field
                // when present, else to the count field, with its text selected so typing replaces
                // it.
                okButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
                EditText editText;
                if (extraInput != null) {
                    extraInput.requestFocus();
                    editText = extraInput;
                } else {
                    countInput.requestFocus();
                    editText = countInput;
                }
                editText.selectAll();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                if (cancelCallback != null) {
                    cancelCallback.accept(null);
                    cancelCallback = null;
                }
            }
        });
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Also runs after OK and after cancel; clearing the field stops the callback from firing a
        // second time when onCancel has already run.
        if (cancelCallback != null) {
            cancelCallback.accept(null);
            cancelCallback = null;
        }
    }

    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }
}
