/*
 * Shows three buttons whose clicks are forwarded to the attached activity, which must implement
 * ActionButtonsListener because onAttach casts the context to it. The third button's visibility
 * follows the host's item count: onCreateView hides it when the count is zero, and
 * updateVisibility lets the host check again later.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * Fragment showing the action buttons; the third one is hidden while there are no items
 */
public class ActionButtonsFragment extends TitledFragment {
    /**
     * Callbacks the hosting activity supplies; getItemCount decides whether the clock-off button
     * is shown.
     */
    public interface ActionButtonsListener {
        void onClockOnPicking();
        void onClockOnNonPicking();
        void onClockOff();
        void onShowAllEntries();
        int getItemCount();
    }

    private ActionButtonsListener host;
    private Button clockOffButton;

    /**
     * Hides the clock-off button when the host reports zero items and shows it otherwise. Does
     * nothing before the view exists or after detach, when either reference is null.
     */
    public void updateVisibility() {
        if(host == null || clockOffButton == null) return;
        clockOffButton.setVisibility(host.getItemCount() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the activity does not implement ActionButtonsListener.
        host = (ActionButtonsListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.action_buttons_fragment, container, false);

        Button clockOnPickingButton = root.findViewById(R.id.addItemButton);
        clockOnPickingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.onClockOnPicking();
            }
        });

        Button clockOnNonPickingButton = root.findViewById(R.id.filterButton);
        clockOnNonPickingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.onClockOnNonPicking();
            }
        });

        clockOffButton = root.findViewById(R.id.saveButton);
        clockOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.onClockOff();
            }
        });

        // This step only hides; otherwise the button keeps its layout visibility, and later
        // changes go through updateVisibility.
        if(host.getItemCount() == 0) {
            clockOffButton.setVisibility(View.GONE);
        }

        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }
}
