/*
 * Robolectric tests of the weight-check screen. `homeWithPermissions` builds a Home after the
 * first sync so the Weight checks entry is there. `chooseAll` fills the three choice buttons with
 * each dialog's first entry, and a typed weight is confirmed by button or keyboard action. Results
 * are read from the local `HarvestWeightCheck` table, the latest toast and the uploaded server
 * row. One test holds back the background lookups to show that choice buttons open nothing until
 * their lists arrive.
 */
package com.nornemex.farmmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.nornemex.farmmanager.ui.HarvestWeightChecksActivity;
import com.nornemex.farmmanager.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.Database;
import unnamed.HarvestWeight;
import unnamed.ServiceLocatorHolder;
import unnamed.FarmRepository;
import unnamed.WeightEntryFragment;
import unnamed.WeightUnit;

@RunWith(RobolectricTestRunner.class)
public class WeightCheckTest extends AppFlow {

    /** Home once the first sync has brought the device permissions, which show the entry. */
    private static HomeActivity homeWithPermissions() throws InterruptedException {
        // The first Home only runs the first sync; the second Home, built after waiting, is the
        // one that reads the downloaded permissions.
        AppFlow.home();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AppFlow.awaitSync();
        return home;
    }

    /** Taps the button and picks the first entry of the dialog it opens. */
    private static void choose(Activity screen, int button) {
        screen.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The cast assumes the button opened a list `AlertDialog`. `performItemClick` with a null
        // view picks position 0.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Makes the three choices in button order and returns the weight field, which the tests expect
     * enabled once all three are set.
     */
    private static EditText chooseAll(Activity screen) {
        choose(screen, R.id.btn_1);
        choose(screen, R.id.btn_2);
        choose(screen, R.id.btn_3);
        return screen.findViewById(R.id.et_weight);
    }

    private static List<HarvestWeight> checks() {
        return ServiceLocatorHolder.getInstance().lookup(Database.class)
                .query(HarvestWeight.class, "SELECT * FROM HarvestWeightCheck");
    }

    /**
     * Confirming 0.45 must save one row with a 1.0 target, show a toast, upload the row under the
     * first house, and clear the field for the next check.
     */
    @Test
    public void weightCheckIsSavedAndUploaded() throws Exception {
        HarvestWeightChecksActivity screen = AppFlow.open(homeWithPermissions(), "Weight checks");
        EditText weight = chooseAll(screen);
        assertTrue(weight.isEnabled());
        weight.setText("0.45");
        screen.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AppFlow.awaitSync();

        List<HarvestWeight> rows = checks();
        assertEquals(1, rows.size());
        assertEquals(0.45, rows.get(0).weight, 1e-9);
        assertEquals(1.0, rows.get(0).targetWeight, 1e-9);
        assertEquals(screen.getString(2131624183), ShadowToast.getTextOfLatestToast());
        Map<String, String> uploaded = server.rows(AppFlow.FARM, "HarvestWeightCheck").values().iterator().next();
        // Upper-cased because the uploaded guid text may differ in case from the constant.
        assertEquals("A0000000-0000-0000-0000-000000000001", uploaded.get("HWC_HSE_GUID").toUpperCase());
        assertEquals(0.45, Double.parseDouble(uploaded.get("HWC_WEIGHT")), 1e-9);
        assertEquals("", weight.getText().toString());
    }

    @Test
    public void confirmWithoutWeightIsRefusedAndPoundsAreConverted() throws Exception {
        HomeActivity home = homeWithPermissions();
        // Changes the unit on the farm object the repository returns, before the screen opens, so
        // the screen starts in pounds.
        ServiceLocatorHolder.getInstance().lookup(FarmRepository.class).getFarm().weightUnit = WeightUnit.Lb;
        HarvestWeightChecksActivity screen = AppFlow.open(home, "Weight checks");
        EditText weight = chooseAll(screen);

        // A 1 kg target is under 1 in pounds, so the field starts at "0.", which is no weight.
        assertEquals("0.", weight.getText().toString());
        assertFalse(screen.findViewById(R.id.btn_confirm).isEnabled());
        // The GO action on the field must also respect the disabled confirm, so nothing is saved.
        weight.onEditorAction(EditorInfo.IME_ACTION_GO);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, checks().size());

        weight.setText("10");
        weight.onEditorAction(EditorInfo.IME_ACTION_GO);
        shadowOf(Looper.getMainLooper()).idle();
        AppFlow.awaitSync();
        // Typing 10 stores 22.0462, which is 10 times 2.20462.
        assertEquals(22.0462, checks().get(0).weight, 1e-9);
    }

    @Test
    public void choicesOpenOnlyOnceTheirListsHaveArrived() throws Exception {
        HomeActivity home = homeWithPermissions();
        List<Runnable> lookups = new ArrayList<>();
        // Replacing the AsyncTask executor with `lookups::add` parks each background lookup
        // instead of running it.
        ShadowPausedAsyncTask.overrideExecutor(lookups::add);
        HarvestWeightChecksActivity screen = AppFlow.open(home, "Weight checks");
        Dialog shown = ShadowDialog.getLatestDialog();
        for (int button : new int[] {R.id.btn_1, R.id.btn_2, R.id.btn_3}) {
            screen.findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // While the lookups are parked, none of the three taps opened a dialog, so the latest
        // dialog is still the one from before.
        assertSame(shown, ShadowDialog.getLatestDialog());

        // The direct executor goes in first, so any task started while the parked ones run also
        // runs at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (Runnable lookup : lookups) {
            lookup.run();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chooseAll(screen).isEnabled());
    }

    @Test
    public void selectionsCanBeSetBeforeTheViewExists() {
        // The three setters accept null on a fragment that was never attached; the test passes as
        // long as none of them throws.
        WeightEntryFragment entry = new WeightEntryFragment();
        entry.setHouse(null);
        entry.setPicker(null);
        entry.setProduct(null);
    }
}
