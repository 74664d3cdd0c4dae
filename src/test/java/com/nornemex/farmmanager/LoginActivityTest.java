/*
 * Robolectric tests for how the login screen starts. Each test builds LoginActivity through its
 * lifecycle and lets queued main-thread work run. It then checks which fragment sits under the
 * "register" tag and what the app database on disk contains. Before every test, AsyncTask work is
 * made to run inline and a static session flag is cleared, so each start behaves like a cold
 * launch. The cases are a fresh install, a saved registration, the sign-up menu, and a database
 * left with older contact tables.
 */
package com.nornemex.farmmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.nornemex.farmmanager.ui.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.UUID;

import unnamed.RegisterFragment;
import unnamed.RegistrationInfo;
import unnamed.RegistrationStore;
import unnamed.ServiceLocatorHolder;
import unnamed.SignInFragment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void runTasksInline() {
        // Runs AsyncTask bodies on the calling thread, so start() returns only after the
        // activity's background set-up has finished and posted its results to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Static fields can keep their value between tests in the same process. Resetting this one
        // lets every start act as if no session had begun, including the second start in
        // savedRegistrationShowsPinSignIn.
        ReflectionHelpers.setStaticField(LoginActivity.class, "sessionStarted", false);
    }

    static LoginActivity start() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // setup() drives create, start and resume, but fragment commits and task results posted to
        // the main looper only run once it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void freshInstallCreatesDatabaseAndShowsRegistrationForm() {
        LoginActivity activity = start();

        Fragment shown = activity.getSupportFragmentManager().findFragmentByTag("register");
        assertTrue(shown instanceof RegisterFragment);
        assertNotNull(ServiceLocatorHolder.getInstance());
        // Flags 0 opens the file read-write. A count of 2 shows that both named tables exist, not
        // just the database file.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("farmmanager.db").getPath(), null, 0);
        try (Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name IN ('Contact','ContactProduct')", null)) {
            assertEquals(2, tables.getCount());
        }
        db.close();
    }

    @Test
    public void savedRegistrationShowsPinSignIn() {
        start();
        RegistrationInfo registration = new RegistrationInfo();
        registration.setFarmGuid(UUID.randomUUID());
        registration.setDeviceGuid(UUID.randomUUID());
        registration.setDeviceName("Tablet");
        registration.setDevicePin("1234");
        registration.setUsername("ann");
        registration.setPassword("pw");
        registration.setStatus(RegistrationStore.Status.Success);
        ServiceLocatorHolder.getInstance().lookup(RegistrationStore.class).saveRegistration(registration);

        // A second start with the registration saved picks the PIN sign-in. The same "register"
        // tag is reused for whichever fragment is shown.
        LoginActivity restarted = start();

        assertTrue(restarted.getSupportFragmentManager().findFragmentByTag("register") instanceof SignInFragment);
    }

    @Test
    public void signUpMenuOpensTheRegistrationPage() {
        LoginActivity activity = start();

        shadowOf(activity).clickMenuItem(R.id.menuRegister);

        Intent browser = shadowOf(activity).getNextStartedActivity();
        // The menu item hands off to another app with an ACTION_VIEW intent whose data is the
        // registerUrl string resource.
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(activity.getString(R.string.registerUrl), browser.getDataString());
    }

    @Test
    public void oldContactTablesAreSetAsideAndTheRegistrationFormStillShows() {
        Application app = RuntimeEnvironment.getApplication();
        File path = app.getDatabasePath("farmmanager.db");
        path.getParentFile().mkdirs();
        // Lays down an older schema before the activity first runs; these tables lack the CON_GUID
        // and CPR_GUID columns queried below.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE Contact (CON_ID integer primary key, CON_NAME varchar)");
        old.execSQL("CREATE TABLE ContactProduct (CPR_ID integer primary key, CPR_PRICE float)");
        old.close();

        LoginActivity activity = start();

        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("register") instanceof RegisterFragment);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path.getPath(), null, 0);
        try (Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name IN ('ContactOld','ContactProductOld')", null)) {
            assertEquals(2, tables.getCount());
        }
        // These queries would throw if the current tables lacked their GUID columns. Running them
        // shows that fresh tables replaced the renamed ones, and the zero total shows both start
        // empty.
        try (Cursor contacts = db.rawQuery("SELECT CON_GUID FROM Contact", null);
             Cursor prices = db.rawQuery("SELECT CPR_GUID FROM ContactProduct", null)) {
            assertEquals(0, contacts.getCount() + prices.getCount());
        }
        db.close();
    }
}
