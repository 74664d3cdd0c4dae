/*
 * Sends exception and event hits to Google Analytics through one tracker that is built lazily and
 * shared by all the static methods. init only keeps the context in a weak reference. getTracker
 * creates the tracker on its first call that finds a live context, then returns that same tracker.
 * Every sender asks getTracker first and skips the hit when it returns null, so calls made before
 * init send nothing.
 */
package unnamed;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.lang.ref.WeakReference;

public class Analytics {

	/**
	 * Set once and never cleared, so a later init with another context does not replace it.
	 */
	private static Tracker tracker;
	private static WeakReference<Context> contextRef;
	private static boolean initialized;
	
	/**
	 * Synchronized so that concurrent first calls cannot create two trackers.
	 */
	private static synchronized Tracker getTracker() {
		
		if(tracker == null) {
			
			if(contextRef != null) {
				
				if(contextRef.get() != null) {
					tracker = GoogleAnalytics.getInstance(contextRef.get())
						.newTracker("UA-XXXXXXXX-X");
					tracker.enableAutoActivityTracking(true);
					tracker.enableExceptionReporting(true);
					// The session timeout is in seconds, so 300 is five minutes.
					tracker.setSessionTimeout(300L);
					tracker.setAppName("Farm Manager");
					tracker.setTitle("Farm Manager");
				}
				
			}
		}
		
		return tracker;
		
	}
		
	public static void init(Context context) {
		
		contextRef = new WeakReference<Context>(context);
	
		initialized = true;
	}
		
	public static void trackFragment(Fragment item) {

		
	}
	
	public static void logException(Exception ex, String info) {
		
		// The trace is printed whether or not a tracker exists.
		ex.printStackTrace();
		
		final Tracker t = getTracker();
		
		if(t != null) {
			
			// Build and send an Exception.
			t.send(new HitBuilders.ExceptionBuilder()
			    .setDescription(
			        ex.getClass().getName() + ":" + info)
			    .setFatal(false).build());
			
			new RuntimeException(info, ex).printStackTrace();
		}
	
	}
	
	public static void setClientId(String id) {
		
		final StringEncryptor enc = new StringEncryptor();
	
		final Tracker t = getTracker();
		
		if(t != null) {
		
			t.setClientId(enc.sha256(id));
		}
		
	}
	
	public static void trackEvent(String category, String action) {
		
		final Tracker t = getTracker();

		if(t != null) {
			
			// Build and send an event.
			t.send(new HitBuilders.EventBuilder()
			    .setCategory(category)
			    .setAction(action)
				.build()
			);
		}
	}
	
	public static void onStart(Context context) {
		
		getTracker();
		
	}
	
	public static void onStop(Context context) {
		

	}
	
}
