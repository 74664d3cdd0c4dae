package unnamed;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Base fragment that reports itself to Analytics on creation and can set action bar titles.
 */
public class TitledFragment extends Fragment {

    /**
     * Sets the action bar title and subtitle, if there is an action bar.
     */
    void setTitles(String title, String subtitle) {
        // The cast requires the host to be an AppCompatActivity.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // Not attached to an activity, so there is nothing to set.
        if (activity == null) {
            return;
        }
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setTitle(title);
        actionBar.setSubtitle(subtitle);
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        Analytics.trackFragment(this);
    }

}
