package unnamed;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class InjectedDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {
        // Each dialog created by a subclass is reported to Analytics.
        Analytics.trackFragment(this);
        return super.onCreateDialog(savedInstance);
    }
}
