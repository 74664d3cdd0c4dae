package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

/**
 * Receives notification when an activity is resumed or paused and synchronizes the database.
 */
public class ActivityTracker implements Runnable {

    /**
     * new Handler() binds to the Looper of the constructing thread, so the tracker must be created
     * on a thread that has one, such as the main thread.
     */
    private final Handler handler = new Handler();

    private final DispatcherAdapter dispatcher;

    public ActivityTracker(DispatcherAdapter dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * Called when the activity is about to be paused.
     * @param activity The paused activity.
     */
    public void onActivityPaused(Activity activity) {
        Log.d("ActivityTracker", "onPause - Start");
        // Removing first leaves at most one pending sync, and each pause restarts the 500 ms
        // delay.
        handler.removeCallbacks(this);
        handler.postDelayed(this, 500);
        Log.d("ActivityTracker", "onPause - End");
    }

    /**
     * Called when the activity is about to be resumed.
     * @param activity The resumed activity.
     */
    public void onActivityResumed(Activity activity) {
        Log.d("ActivityTracker", "onResume - Start");
        // A resume within 500 ms of a pause cancels the sync, so moving between activities does
        // not trigger one.
        handler.removeCallbacks(this);
        Log.d("ActivityTracker", "onResume - End");
    }

    /**
     * Called when the activity is about to begin.
     * @param activity The started activity.
     */
    public void onActivityStarted(Activity activity) {
        Analytics.onStart(activity);
    }

    /**
     * Called when the activity is about to end.
     * @param activity The stopped activity.
     */
    public void onActivityStopped(Activity activity) {
        Analytics.onStop(activity);
    }

    /**
     * Forces the pending transactions along with the current state to be synced with the server.
     */
    @Override
    public void run() {
        Log.d("ActivityTracker", "run - Start");
        // No callback is passed, so nothing here learns the result.
        dispatcher.dispatch(new SyncStatusRequest(SyncDirection.Both), null);
        Log.d("ActivityTracker", "run - End");
    }

}
