/*
 * Fragment for entering a numeric size and toggling a windows option, where the host activity
 * holds both values through the Callback interface it must implement. On first creation the
 * fragment asks the host for the current size and windows value through result callbacks. After
 * recreation it restores them from saved state instead. Edits to the size field and the toggle
 * reach the host only when the value actually changes. The back and print buttons forward to
 * onBack and onConfirm.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class SizeFragment extends TitledFragment {
    /**
     * Set in onAttach, where the host is cast to Callback, and cleared in onDetach; every use
     * outside onCreate checks it for null.
     */
    private Callback callback;
    /**
     * Boxed so that null can mean the host has not yet answered requestSize.
     */
    private Double size;
    private EditText sizeInput;
    private boolean useWindows;
    private ToggleButton windowsToggle;
    /** Called when windows toggle is changed */
    private CompoundButton.OnCheckedChangeListener windowsListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton toggle, boolean checked) {
            // The requestWindows answer sets useWindows before calling setChecked, so the toggle
            // echoing the host's own value is not reported back.
            if (checked != useWindows) {
                useWindows = checked;
                if (callback != null) {
                    callback.onWindowsChanged(useWindows);
                }
            }
        }
    };
    
    private TextWatcher sizeWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable text) {
            Double value;
            try {
                // Text that does not parse, including empty text, counts as 0.0; e.g. clearing the
                // field reports a size of 0.
                value = Double.parseDouble(text.toString());
            } catch (Exception e) {
                value = 0.0;
            }
            
            // Compares values with equals, so entering the same number again does not notify. A
            // size not yet answered by the host counts as changed.
            if (!value.equals(size)) {
                size = value;
                if (callback != null) {
                    callback.onSizeChanged(size);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int after) {
        }
    };

    public interface Callback {
        void onSizeChanged(double size);
        void requestSize(unnamed.ResultCallback<Double> callback);
        void requestWindows(unnamed.ResultCallback<Boolean> callback);
        void onWindowsChanged(boolean toggle);
        void onBack();
        void onConfirm();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.callback = (Callback) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored values are used directly, and the host is not asked again.
            size = savedInstanceState.getDouble("SIZE", 0);
            useWindows = savedInstanceState.getBoolean("USE_WINDOWS", false);
        }
        else {
            // The answer may come before or after onCreateView: if before, the view picks it up
            // when built, if after, the field is updated here. Because size is set before setText,
            // the watcher sees an equal value and does not report it back. A size of 0 shows as an
            // empty field.
            callback.requestSize(new unnamed.ResultCallback<Double>() {
                @Override
                public void accept(Double size) {
                    SizeFragment.this.size = size;
                    if (sizeInput != null) {
                        sizeInput.setText(SizeFragment.this.size != 0 ? Double.toString(SizeFragment.this.size) : "");
                    }
                }
            });
            
            callback.requestWindows(new unnamed.ResultCallback<Boolean>() {
                @Override
                public void accept(Boolean use) {
                    useWindows = use;
                    if (windowsToggle != null) {
                        windowsToggle.setChecked(useWindows);
                    }
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_size, container, false);
        sizeInput = (EditText) root.findViewById(R.id.sizeText);
        // Unlike the requestSize answer, this shows 0 as 0.0 rather than as an empty field; the
        // watcher is added only afterwards, so the host is not notified.
        if (size != null) {
            sizeInput.setText(Double.toString(size));
        }
        sizeInput.addTextChangedListener(sizeWatcher);
        windowsToggle = (ToggleButton) root.findViewById(R.id.windowToggle);
        windowsToggle.setChecked(useWindows);
        windowsToggle.setOnCheckedChangeListener(windowsListener);
        
        Button printButton = (Button) root.findViewById(R.id.printButton);
        // The print button starts invisible; its click still forwards to onConfirm.
        printButton.setVisibility(View.INVISIBLE);
        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
        
        Button backButton = (Button) root.findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                if (callback != null) {
                    callback.onBack();
                }
            }
        });
        
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the watcher so the destroyed field no longer reports edits.
        sizeInput.removeTextChangedListener(sizeWatcher);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.callback = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match the ones read in onCreate. A size the host has not answered yet is not
        // saved, so onCreate reads the default 0.
        if (size != null)
            outState.putDouble("SIZE", size);
        outState.putBoolean("USE_WINDOWS", useWindows);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Casts the host to AppCompatActivity; the title is set again each time the fragment
        // starts.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.prepare_printer_title);
            actionBar.setSubtitle((CharSequence) null);
        }
    }
}
