/*
 * Lets the user pick an item either by typing its sticker code or by scanning a barcode that holds
 * its GUID. The factory arguments fix which mode a fragment uses. The host activity implements
 * ItemLookupCallback: it is registered in onAttach, supplies the items and receives the selection.
 * onCreate reads the mode and picks a camera index, and onCreateView builds either the scanner or
 * the code-input page. onResume and onPause attach and detach the scanner's event listener around
 * the visible period.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nornemex.farmmanager.ui.barcodescanner.ScannerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * A fragment for hosting the item lookup UI.
 * The actual implementation of item lookup is provided by the hosting activity.
 */
public class ItemLookupFragment extends TitledFragment
        implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener, ScannerView.ScanListener {
    
    private static final String SHOW_ID_KEY = "SHOWID";
    private static final String SHOW_BARCODE_KEY = "SHOWBARCODE";

    private boolean showBarcode;
    private boolean showId;
    /**
     * Index of the last front-facing camera found in onCreate; stays 0 when none faces front.
     */
    private int cameraId;
    /**
     * Set when the scanner page is built and updated in onPause, so onResume restarts the camera
     * only if it was active.
     */
    private boolean scanning;
    private EditText codeInput;
    private ImageButton submitButton;
    private ScannerView scannerView;
    private ItemLookupCallback listener;

    public static ItemLookupFragment newIdInstance() {
        Bundle arguments = new Bundle();
        arguments.putBoolean(SHOW_ID_KEY, true);
        arguments.putBoolean(SHOW_BARCODE_KEY, false);
        ItemLookupFragment fragment = new ItemLookupFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public static ItemLookupFragment newBarcodeInstance() {
        Bundle arguments = new Bundle();
        arguments.putBoolean(SHOW_ID_KEY, false);
        arguments.putBoolean(SHOW_BARCODE_KEY, true);
        ItemLookupFragment fragment = new ItemLookupFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    private boolean hasCamera(Context context) {
        PackageManager manager = context.getPackageManager();
        return manager.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Compares the trimmed input, ignoring case, with each sticker after trimming and dropping one
     * leading zero; the first match is selected. For example, sticker " 0123 " becomes "123", so
     * input "123" matches but "0123" does not, and "00123" becomes "0123". Returns false on empty
     * input, with no listener, or when nothing matches.
     */
    private boolean selectByCode(String code) {
        ArrayList<Picker> items = listener != null ? listener.getItems() : null;
        if (items != null && !TextUtils.isEmpty(code)) {
            String trimmedCode = code.trim();
            for (Picker item : items) {
                String itemCode = item.sticker.trim();
                if (itemCode.startsWith("0")) {
                    itemCode = itemCode.substring(1);
                }
                if (trimmedCode.equalsIgnoreCase(itemCode)) {
                    listener.selectItem(item);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Does nothing in scanner mode, where codeInput is never set.
     */
    private void showSoftKeyboard() {
        if (codeInput != null) {
            codeInput.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(codeInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void submitCode() {
        if (TextUtils.isEmpty(codeInput.getText())) {
            return;
        }
        String code = codeInput.getText().toString();
        // The field is cleared even when no item matches, so a wrong code must be retyped.
        codeInput.setText("");
        if (selectByCode(code)) {
            // The keyboard is hidden only after a successful selection, so it stays open for
            // another try.
            InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onBarcodeScanned(String code) {
        // The scanned text must parse as a UUID. Any exception, such as a malformed code or a
        // detached listener, is swallowed and reported as no match.
        try {
            UUID id = UUID.fromString(code);
            Picker item = listener.getItemsByGuid().get(id);
            if (item != null) {
                listener.selectItem(item);
                // Scanning stops only after a match, so unknown codes leave the camera running.
                scannerView.stopScanning();
                return true;
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Keeps submit disabled while the field is empty; submitCode also rejects empty text.
        submitButton.setEnabled(!TextUtils.isEmpty(s));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Starts the scanner if there is one, otherwise focuses the code input.
     */
    public void startScanning() {
        if (scannerView != null) {
            scannerView.setCameraOrientation(cameraId);
        } else {
            showSoftKeyboard();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement ItemLookupCallback or this cast throws. Registering hands the
        // host this fragment.
        listener = (ItemLookupCallback)context;
        listener.registerLookup(this);
    }

    @Override
    public void onClick(View v) {
        submitCode();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showBarcode = getArguments().getBoolean(SHOW_BARCODE_KEY);
        showId = getArguments().getBoolean(SHOW_ID_KEY);

        // With no camera feature the count is 0 and the loop is skipped, leaving cameraId at 0.
        int numberOfCameras = hasCamera(getContext()) ? Camera.getNumberOfCameras() : 0;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            // A later front-facing camera overwrites an earlier one.
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (showBarcode) {
            View rootView = inflater.inflate(R.layout.page_item_scanner, container, false);
            scannerView = (ScannerView) rootView.findViewById(R.id.item_scanner_capture);
            scannerView.setPlaySound(true);
            scanning = true;
            return rootView;
        } else {
            // Numeric input is chosen only when every trimmed sticker is digits only, and it also
            // applies when the item list is null. For example, stickers "12" and "A7" switch the
            // field to text input.
            boolean numericCodes = true;
            ArrayList<Picker> items = listener.getItems();
            if (items != null) {
                for (Picker item : items) {
                    String itemCode = item.sticker.trim();
                    if (!TextUtils.isDigitsOnly(itemCode)) {
                        numericCodes = false;
                        break;
                    }
                }
            }

            View rootView = inflater.inflate(R.layout.page_code_input, container, false);
            codeInput = (EditText) rootView.findViewById(R.id.item_code);
            if (numericCodes) {
                codeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
            } else {
                codeInput.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            codeInput.setOnEditorActionListener(this);
            codeInput.addTextChangedListener(this);
            submitButton = (ImageButton) rootView.findViewById(R.id.item_code_submit);
            // Starts disabled because the field is empty; afterTextChanged enables it once text is
            // typed.
            submitButton.setEnabled(false);
            submitButton.setOnClickListener(this);

            return rootView;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters before the listener is cleared, since the host reference is needed for the
        // call.
        listener.unregisterLookup();
        listener = null;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_GO) {
            submitCode();
        }
        // Returning false leaves the editor action unconsumed, so default handling still runs
        // after GO.
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Records whether the camera was running before it is stopped, for onResume.
        scanning = scannerView != null && scannerView.isCameraActive();
        if (scannerView != null) {
            // The event listener is removed so no scan results arrive while paused.
            scannerView.setScannerViewEventListener(null);
            scannerView.stopScanning();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (scannerView != null) {
            scannerView.setScannerViewEventListener(this);
        }
        if (scanning && scannerView != null) {
            scannerView.setCameraOrientation(cameraId);
        }
        showSoftKeyboard();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("SCANNING", scanning);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * getItems feeds both code matching and the choice of keyboard; getItemsByGuid serves barcode
     * lookups.
     */
    public interface ItemLookupCallback {
        void registerLookup(ItemLookupFragment fragment);
        void unregisterLookup();
        ArrayList<Picker> getItems();
        HashMap<UUID, Picker> getItemsByGuid();
        void selectItem(Picker item);
    }
}
