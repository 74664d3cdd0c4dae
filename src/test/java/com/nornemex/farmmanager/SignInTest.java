/*
 * Drives the sign-in flow end to end in Robolectric against the fake server and state inherited
 * from AppFlow. AppFlow.register runs the account check and registers the device; AppFlow.signIn
 * enters a PIN on the resulting LoginActivity. Each test then checks three things: which requests
 * the server recorded, which files or rows the app left behind, and which activity or dialog came
 * next. The later tests reuse the registered, signed-in state to cover offline PIN reuse, the home
 * menu, and removing the registration form while its account check is still running.
 */
package com.nornemex.farmmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.nornemex.farmmanager.ui.AreaActivity;
import com.nornemex.farmmanager.ui.HomeActivity;
import com.nornemex.farmmanager.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import unnamed.Database;
import unnamed.FileKeyValuePairStore;
import unnamed.PickingRecord;
import unnamed.ServiceLocatorHolder;
import unnamed.Session;
import unnamed.SignInFragment;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppFlow {

    @Test
    public void registersTheDeviceAndShowsPinSignIn() {
        LoginActivity activity = AppFlow.register("pw");

        // A good password must produce a device registration call, a Device row named "Tablet" on
        // the server and a "registration" file. The form stays under the "register" tag as a
        // SignInFragment, which is where the PIN is typed next.
        assertTrue(server.getRequests().contains("POST auth/device/register"));
        assertEquals("Tablet", server.rows(AppFlow.FARM, "Device").values().iterator().next().get("DEV_NAME"));
        assertTrue(new File(activity.getFilesDir(), "registration").exists());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("register") instanceof SignInFragment);
    }

    @Test
    public void wrongAccountPasswordIsRefused() {
        LoginActivity activity = AppFlow.register("wrong");

        TextView user = activity.findViewById(R.id.usernameInput);
        // A refused password turns the username red and disables submit. No device registration
        // request is sent and no "registration" file is written.
        assertEquals(activity.getColor(R.color.red_text), user.getCurrentTextColor());
        assertFalse(activity.findViewById(R.id.submitButton).isEnabled());
        assertFalse(server.getRequests().contains("POST auth/device/register"));
        assertFalse(new File(activity.getFilesDir(), "registration").exists());
    }

    @Test
    public void signsInWithThePinAndOpensHome() throws Exception {
        LoginActivity activity = AppFlow.register("pw");
        // The database path is captured before sign-in so the final assertion can confirm that
        // signing in leaves this file on disk.
        File old = new File(activity.getDatabasePath("farmmanager.db").getPath());

        AppFlow.signIn(activity, "1234");

        assertTrue(server.getRequests().contains("POST auth/authenticate"));
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(ServiceLocatorHolder.getInstance().lookup(Session.class).getIdentity());
        // version.dat is read as plain text and only has to contain the quoted value "6" somewhere
        // in it.
        assertTrue(new String(Files.readAllBytes(new File(activity.getFilesDir(), "version.dat").toPath())).contains("\"6\""));
        // Right after sign-in the local PickingRecord table is expected to hold no rows.
        assertTrue(ServiceLocatorHolder.getInstance().lookup(Database.class).query(PickingRecord.class, "SELECT * FROM PickingRecord").isEmpty());
        assertTrue(old.exists());
    }

    @Test
    public void wrongPinIsRefused() {
        LoginActivity activity = AppFlow.register("pw");

        AppFlow.signIn(activity, "9999");

        // A refused PIN starts no activity and shows a dialog instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void pinThatWorkedBeforeSignsInOfflineFromTheCache() {
        AppFlow.signIn(AppFlow.register("pw"), "1234");
        server.stop();
        // The static flag outlives the first activity in this test process, so it is reset through
        // reflection before the fresh LoginActivity starts. With the server stopped, the "1234"
        // that worked before can only be accepted from the cached result.
        ReflectionHelpers.setStaticField(LoginActivity.class, "sessionStarted", false);

        LoginActivity restarted = LoginActivityTest.start();
        AppFlow.signIn(restarted, "1234");

        assertEquals(HomeActivity.class.getName(), shadowOf(restarted).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aStoreFileThatCannotBeReadIsNotReportedAsOpened() {
        Context context = RuntimeEnvironment.getApplication();
        // A directory is created at the exact path the store would open as a file, so open must
        // return false rather than report success.
        assertTrue(context.getFileStreamPath("Offline").mkdirs());

        assertFalse(new FileKeyValuePairStore(context).open("Offline"));
    }

    @Test
    public void homeMenuFollowsTheDevicePermissionsAndOpensEachScreen() throws Exception {
        AppFlow.signIn(AppFlow.register("pw"), "1234");
        HomeActivity first = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppFlow.awaitSync();
        // The first home screen lists 12 entries once sync completes. A second HomeActivity built
        // after that sync lists 14, so the menu depends on data brought down during the first
        // sync.
        assertEquals(12, ((RecyclerView) first.findViewById(android.R.id.list)).getAdapter().getItemCount());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AppFlow.awaitSync();

        assertEquals(14, ((RecyclerView) home.findViewById(android.R.id.list)).getAdapter().getItemCount());
        // The toolbar title joins the farm name and the registered device name.
        assertEquals("Hill Farm - Tablet", ((Toolbar) home.findViewById(R.id.toolbar)).getTitle().toString());
        assertTrue(AppFlow.open(home, "Record area") instanceof AreaActivity);
    }

    @Test
    public void leavingTheRegistrationFormBeforeTheAccountCheckEndsDoesNotCrash() {
        LoginActivity activity = LoginActivityTest.start();
        Fragment form = activity.getSupportFragmentManager().findFragmentByTag("register");
        AppFlow.type(form, R.id.usernameInput, "ann");
        AppFlow.type(form, R.id.passwordInput, "pw");
        // The form is removed as soon as both fields are typed, before the account check has
        // answered.
        activity.getSupportFragmentManager().beginTransaction().remove(form).commitNow();

        // Advancing the main looper by three seconds lets delayed and posted work run against the
        // detached fragment. The test passes if nothing throws, the POST auth/authorise request
        // was still sent, and the form stays detached.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(server.getRequests().contains("POST auth/authorise"));
        assertFalse(form.isAdded());
    }
}
