/*
 * Base for Robolectric tests that drive the app through its screens. Before each test, AsyncTask
 * work runs inline on the calling thread and LoginActivity's static sessionStarted flag is
 * cleared. A stub FarmServer is also started, with its root stored in the farmmanager.serviceRoot
 * system property, and after each test the server stops. The static helpers build on one another:
 * register fills the account and device form, signIn enters the PIN, and home chains both and
 * waits for the first sync. open taps a Home row, and awaitSync polls SyncManager.
 */
package com.nornemex.farmmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.nornemex.farmmanager.ui.HomeActivity;
import com.nornemex.farmmanager.ui.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import stubs.FarmServer;
import unnamed.ServiceLocatorHolder;
import unnamed.SyncManager;

/**
 * Drives the app from its start against the stubs/ farm server, as a user would. Test classes
 * extend it: each test gets a fresh server, tasks run inline and no session is started yet.
 */
abstract class AppFlow {
    /**
     * Farm GUID under which tests put and read server rows.
     */
    static final String FARM = "F0000000-0000-0000-0000-000000000001";
    protected FarmServer server;

    @Before
    public void startApp() throws Exception {
        // With AsyncTask bodies run inline, their results are already posted when the main looper
        // is idled; a test can swap in a collecting executor to control reply order.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Static state outlives a single test in the same JVM, so the flag is forced back to false
        // before each one.
        ReflectionHelpers.setStaticField(LoginActivity.class, "sessionStarted", false);
        server = startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static FarmServer startServer() throws Exception {
        FarmServer server = new FarmServer();
        // The system property is set before any activity is built, since home() and the other
        // helpers run later inside the test.
        System.setProperty("farmmanager.serviceRoot", server.start());
        return server;
    }

    static void type(Fragment fragment, int id, String text) {
        ((EditText) fragment.getView().findViewById(id)).setText(text);
    }

    /** Registers this device as "Tablet" with PIN 1234 under the given account; returns the login screen. */
    static LoginActivity register(String password) {
        LoginActivity activity = LoginActivityTest.start();
        Fragment form = activity.getSupportFragmentManager().findFragmentByTag("register");
        type(form, R.id.usernameInput, "ann");
        type(form, R.id.passwordInput, password);
        // Advances the paused main looper by three seconds of clock time, so work delayed after
        // the credentials are entered runs before the device fields are typed.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        type(form, R.id.name, "Tablet");
        type(form, R.id.password, "1234");
        type(form, R.id.confirm, "1234");
        form.getView().findViewById(R.id.submitButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Types the PIN on the sign-in screen and presses enter. */
    static void signIn(LoginActivity activity, String pin) {
        Fragment signIn = activity.getSupportFragmentManager().findFragmentByTag("register");
        type(signIn, R.id.passwordInput, pin);
        signIn.getView().findViewById(R.id.enterButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From a fresh install: registers, signs in, opens Home and waits for its first sync. */
    static HomeActivity home() throws InterruptedException {
        signIn(register("pw"), "1234");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        awaitSync();
        return home;
    }

    /** Taps the Home entry with this title and starts the screen it opens. */
    static <T extends Activity> T open(HomeActivity home, String title) {
        RecyclerView list = home.findViewById(android.R.id.list);
        // A RecyclerView creates its child rows only during layout, so it is measured and laid out
        // at 480 by 4000 pixels; without this getChildCount stays at zero and no title can match.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.title);
            if (row.getText().toString().equals(title)) {
                list.getChildAt(i).performClick();
                Intent intent = shadowOf(home).getNextStartedActivity();
                // Unchecked cast: the caller's T must match the activity class named in the
                // started intent, or the assignment fails.
                T screen = (T) Robolectric.buildActivity(classOf(intent), intent).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                return screen;
            }
        }
        // Reached when no laid-out row has exactly this title text.
        throw new AssertionError("no Home entry " + title);
    }

    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for a running sync to end and delivers its events. */
    static void awaitSync() throws InterruptedException {
        SyncManager sync = ServiceLocatorHolder.getInstance().lookup(SyncManager.class);
        // Polls at most 500 times every 20 ms, about 10 seconds, then carries on even if the sync
        // is still running.
        for (int i = 0; i < 500 && sync.isRunning(); i++) {
            Thread.sleep(20);
        }
        // Runs callbacks the sync posted to the main looper, within 10 ms of fake time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }
}
