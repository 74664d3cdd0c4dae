/*
 * Base activity that needs a session from ServiceLocatorHolder before it sets anything up. It
 * forwards start, resume, pause and stop to an ActivityTracker looked up from that session, and
 * binds a toolbar as the action bar. onCreate runs onPreCreate, the session check, super.onCreate
 * and then onInitialize. Subclasses put their setup in onInitialize, which is skipped when
 * isChangingConfigurations reports true.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.nornemex.farmmanager.ui.LoginActivity;

public abstract class BaseActivity extends AppCompatActivity {
    private ActivityTracker lifecycleListener;
    protected ServiceLocator session;
    private Toolbar toolbar;
    protected void onPreCreate(Bundle savedInstance) {}
    public boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstance) {
        onPreCreate(savedInstance);
        session = ServiceLocatorHolder.getInstance();
        // With no session the activity still calls super.onCreate, passing null so no saved state
        // is restored, then finishes and opens the login screen; onInitialize does not run in this
        // case.
        if (session == null) {
            super.onCreate(null);
            finish();
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        // The tracker is looked up once per instance; if the lookup gives null, the lifecycle
        // forwarding below is skipped.
        if (lifecycleListener == null && ServiceLocatorHolder.getInstance() != null) {
            this.lifecycleListener = ServiceLocatorHolder.getInstance().lookup(ActivityTracker.class);
        }

        super.onCreate(savedInstance);
        if (isChangingConfigurations()) {
            return;
        }

        onInitialize(savedInstance);

        getToolbar();
    }
    protected void onInitialize(Bundle savedInstance) {}

    @Override
    protected void onPause() {
        super.onPause();
        // resumed is public and is true only between onResume and onPause.
        resumed = false;
        if (lifecycleListener != null) {
            lifecycleListener.onActivityPaused(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (lifecycleListener != null) {
            lifecycleListener.onActivityResumed(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (lifecycleListener != null) {
            lifecycleListener.onActivityStarted(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (lifecycleListener != null) {
            lifecycleListener.onActivityStopped(this);
        }
    }

    protected void applyOrientation() {
        // The orientation comes from a boolean resource, so it can differ by resource qualifier.
        setRequestedOrientation(getResources().getBoolean(R.bool.portrait_default) ?
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    protected Toolbar getToolbar() {
        // Looks up R.id.toolbar once and caches it; a layout without one returns null and sets no
        // action bar, and a later call searches again.
        if (toolbar == null) {
            toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }
        }
        return toolbar;
    }
}
