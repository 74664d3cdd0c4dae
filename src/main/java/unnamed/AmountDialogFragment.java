/*
 * Shows a dialog for editing a picking area's numeric value and hands the accepted value to a
 * listener. newInstance stores the area, listener and scale in fields. onCreateDialog prefills the
 * input from the area. afterTextChanged keeps amount in step with the typed text and enables or
 * disables OK. applyAmount writes amount to the area when the user presses OK or the keyboard's
 * Done action. When scaling is on, the field shows the stored value divided by scale, and typed
 * values are multiplied back by it.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class AmountDialogFragment extends InjectedDialogFragment implements TextWatcher {

    public static interface AmountListener {
        void onAmountSet(PickingArea area, double originalAmount);
    }

    private ResultCallback<Void> cancelCallback;
    private AmountListener listener;
    private Button okButton;
    private boolean scaled;
    private PickingArea area;
    private double scale;
    private double amount;

    /**
     * Fields are set directly rather than through arguments. A fragment recreated by the system
     * has a null area and dismisses itself in onStart.
     */
    public static AmountDialogFragment newInstance(PickingArea area, AmountListener listener, boolean useScale, double scale) {
        AmountDialogFragment instance = new AmountDialogFragment();
        instance.area = area;
        instance.listener = listener;
        instance.scaled = useScale;
        // A scale of zero or below becomes 1, so the division in onCreateDialog never divides by
        // zero or flips the sign; e.g. newInstance(area, l, true, 0) shows and stores values
        // unchanged.
        instance.scale = scale <= 0 ? 1 : scale;
        return instance;
    }

    /**
     * The listener gets the area value from before the change along with the updated PickingArea.
     */
    private void applyAmount() {
        double originalAmount = area.getArea();
        area.setArea(amount);
        listener.onAmountSet(area, originalAmount);
    }

    @Override
    public void afterTextChanged(Editable text) {
        String value = text.toString();
        // Any text that parseDouble rejects, such as empty text or a lone decimal point, disables
        // OK and leaves amount at its last valid value, so neither OK nor Done can apply it.
        try {
            Double parsedValue = Double.parseDouble(value);
            if (scaled) {
                // Typed values are in display units, and multiplying by scale turns them back into
                // stored units; e.g. 2.5 typed with scale 4 stores 10.0.
                amount = parsedValue * scale;
            }
            else {
                amount = parsedValue;
            }
            okButton.setEnabled(true);
        }
        catch (Exception ignored) {
            okButton.setEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}

    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.calculator_dialog_title);
        if (area == null) {
            // Returning before inflating keeps the area-dependent steps below from running.
            return builder.create();
        }
        View view = View.inflate(getActivity(), R.layout.quantity_plain_dialog, null);
        builder.setView(view);
        // The watcher is only added after the setText below, so prefilling does not fire
        // afterTextChanged; amount keeps this unrounded value until the user edits the field.
        amount = area.getArea();
        builder.setTitle(area.getLabel());

        final EditText input = (EditText) view.findViewById(R.id.quantityText);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // In scaled mode the shown value is rounded to one decimal, e.g. 10 with scale 4 shows
        // 2.5; unscaled mode shows the full double.
        input.setText(scaled ? String.format("%.1f", amount / scale) : Double.toString(amount));
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView edit, int id, KeyEvent event) {
                // Done applies only while the text parses; returning false otherwise lets the
                // keyboard handle the action itself.
                if (okButton.isEnabled() && id == EditorInfo.IME_ACTION_DONE) {
                    applyAmount();
                    dismiss();
                    return true;
                }
                else {
                    return false;
                }
            }
        });
        input.addTextChangedListener(AmountDialogFragment.this);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                applyAmount();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dlg) {
                // The positive button can only be fetched once the dialog is shown; the watcher
                // and the editor listener read okButton after this point.
                okButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
                input.requestFocus();
                input.selectAll();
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
        // Asks for the soft keyboard to open together with the dialog.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Nothing to edit without an area.
        if (area == null) {
            dismiss();
        }
    }

    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
}
