/*
 * Robolectric tests of the attendance kiosk: finding a worker by a typed sticker number or a
 * scanned QR code, clocking on and off, recording picks, and surviving recreation and the camera
 * permission flow. Server fixtures are edited through change and setting before the kiosk is
 * opened. Local Time and PickingRecord rows are then read through the Database, and uploads
 * through server.rows. The small helpers pair each view action with a main-looper idle so that
 * posted UI work has run before the next assertion. The ViewFlipper child index shows which kiosk
 * page is up: 0 after a reset or an unknown code, and 2 once a worker is shown.
 */
package com.nornemex.farmmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.TimePickerDialog;
import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nornemex.farmmanager.ui.HomeActivity;
import com.nornemex.farmmanager.ui.KioskActivity;

import org.joda.time.DateTimeUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.Database;
import unnamed.DateUtils;
import unnamed.PickingRecord;
import unnamed.ServiceLocatorHolder;
import unnamed.TimeEntry;

@RunWith(RobolectricTestRunner.class)
public class KioskTest extends AppFlow {
    /**
     * Picker GUID that sticker "101" resolves to. times() filters on it, and uploads are compared
     * to it in upper case.
     */
    private static final String ANNA = "C0000000-0000-0000-0000-000000000001";

    /** Puts a copy of a stored server row with one value changed. */
    private void change(String table, String guid, String column, String value) {
        // The edit goes into a new map, so the row only changes on the server through putRow.
        // LinkedHashMap keeps the column order of the original row.
        Map<String, String> row = new LinkedHashMap<>(server.rows(AppFlow.FARM, table).get(guid));
        row.put(column, value);
        server.putRow(AppFlow.FARM, table, row);
    }

    private void setting(String guid, String key, String value) {
        // Adds or replaces one farm Setting row keyed by the given GUID.
        server.putRow(AppFlow.FARM, "Setting", DispatchTest.row("SET_GUID", guid, "SET_FRM_GUID", AppFlow.FARM, "SET_KEY", key, "SET_VALUE", value));
    }

    private static void idle(int seconds) {
        // Advances the looper clock as well as running posted work, so delayed tasks fire. Three
        // seconds is enough for the kiosk to return to page 0 after a clock action.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void typeCode(KioskActivity kiosk, String code) {
        ((EditText) kiosk.findViewById(R.id.item_code)).setText(code);
        // Submitting runs the lookup; after an unknown code the field is cleared and page 0 stays
        // up.
        kiosk.findViewById(R.id.item_code_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(KioskActivity kiosk, int id) {
        kiosk.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int shown(KioskActivity kiosk) {
        return ((ViewFlipper) kiosk.findViewById(R.id.viewFlipper)).getDisplayedChild();
    }

    private static String text(KioskActivity kiosk, int id) {
        return ((TextView) kiosk.findViewById(id)).getText().toString();
    }

    private static List<TimeEntry> times() {
        // Only Time rows for ANNA are returned, so other pickers' entries never affect the counts.
        return ServiceLocatorHolder.getInstance().lookup(Database.class)
                .query(TimeEntry.class, "SELECT * FROM Time WHERE TMS_PKR_GUID=?", ANNA);
    }

    @Test
    public void stickerNumberShowsTheWorker() throws Exception {
        KioskActivity kiosk = AppFlow.open(AppFlow.home(), "Attendance");

        typeCode(kiosk, "999");
        assertEquals(0, shown(kiosk));
        // The input is cleared even though the lookup failed.
        assertEquals("", text(kiosk, R.id.item_code));

        typeCode(kiosk, "101");
        assertEquals(2, shown(kiosk));
        assertEquals("Anna Berg", text(kiosk, R.id.hostName));
        assertEquals(View.VISIBLE, kiosk.findViewById(R.id.button_clock_on).getVisibility());
        // An empty status message means the worker is not yet clocked on.
        assertEquals("", text(kiosk, R.id.kiosk_status_message));
    }

    /** Sets the farm's kiosk to barcode mode, on a device with a front camera. */
    private static void barcodeMode() {
        // Writes straight to the local Setting table rather than the server, so it takes effect
        // for the kiosk opened next on this device.
        ServiceLocatorHolder.getInstance().lookup(Database.class)
                .execSql("UPDATE Setting SET SET_VALUE=? WHERE SET_KEY=?", "BARCODE", "KioskAuthenticationMode");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // The kiosk needs both the camera feature and a front-facing camera registered at id 0 to
        // use barcode mode here.
        ShadowCamera.addCameraInfo(0, info);
    }

    /** Shows a QR code of this text to the running camera. */
    private static void scan(KioskActivity kiosk, String text) throws Exception {
        // Reads the camera field of cam_view by name through reflection, so renaming that field
        // breaks these tests.
        Camera camera = ReflectionHelpers.getField(kiosk.findViewById(R.id.cam_view), "camera");
        assertNotNull(camera);
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        // The buffer has a YUV 4:2:0 preview size, width × height × 3/2 bytes. The first width ×
        // height bytes are luminance, so a 640×480 preview gives 460800 bytes, 307200 of them
        // luminance. The chroma bytes stay 0.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // A set QR module is written as black (0) and an empty one as white (255), so the
                // decoder sees dark modules on a light ground.
                frame[y * size.width + x] = (byte) (qr.get(x, y) ? 0 : 255);
            }
        }
        // The frame goes to the preview callback the kiosk registered on the camera. The idle then
        // lets the decoded result update the screen.
        shadowOf(camera).invokePreviewCallback(frame);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void qrCodeOfThePickerGuidShowsTheWorker() throws Exception {
        HomeActivity home = AppFlow.home();
        barcodeMode();
        // Camera permission is granted before the kiosk opens, so no rationale or request comes
        // first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        KioskActivity kiosk = AppFlow.open(home, "Attendance");
        // The QR code holds the GUID in lower case, and the worker is still found.
        scan(kiosk, ANNA.toLowerCase());

        assertEquals(2, shown(kiosk));
        assertEquals("Anna Berg", text(kiosk, R.id.hostName));
        assertEquals(View.VISIBLE, kiosk.findViewById(R.id.button_clock_on).getVisibility());
    }

    @Test
    public void clockOnThenOffUploadsTheTimeRow() throws Exception {
        KioskActivity kiosk = AppFlow.open(AppFlow.home(), "Attendance");

        typeCode(kiosk, "101");
        click(kiosk, R.id.button_clock_on);
        AppFlow.awaitSync();
        // Clocking on writes a row with a start and no end, and the uploaded row also has no end
        // time.
        TimeEntry on = times().get(0);
        assertNotNull(on.startTime);
        assertNull(on.endTime);
        assertNull(server.rows(AppFlow.FARM, "Time").values().iterator().next().get("TMS_ENDTIME"));
        idle(3);
        // After three seconds the kiosk resets to page 0 for the next worker.
        assertEquals(0, shown(kiosk));

        typeCode(kiosk, "101");
        assertEquals(View.VISIBLE, kiosk.findViewById(R.id.button_clock_off).getVisibility());
        // A second lookup of the same sticker now offers clock off and shows when the worker
        // clocked on.
        assertTrue(text(kiosk, R.id.kiosk_status_message).startsWith("Clocked on at"));
        click(kiosk, R.id.button_clock_off);
        AppFlow.awaitSync();
        idle(3);
        // Syncing on both sides of the idle means the upload is checked after everything the reset
        // triggers.
        AppFlow.awaitSync();

        List<TimeEntry> rows = times();
        // Clocking off completes the existing row instead of adding a second one.
        assertEquals(1, rows.size());
        assertNotNull(rows.get(0).endTime);
        Map<String, String> uploaded = server.rows(AppFlow.FARM, "Time").values().iterator().next();
        // GUID case can differ between local and uploaded values, hence the upper-case comparison.
        assertEquals(ANNA, uploaded.get("TMS_PKR_GUID").toUpperCase());
        assertNotNull(uploaded.get("TMS_ENDTIME"));
        // The uploaded total must equal the locally computed total, converted to a string.
        assertEquals(String.valueOf(rows.get(0).total), uploaded.get("TMS_TOTAL"));
        assertEquals(0, shown(kiosk));
    }

    @Test
    public void picksAreRecordedFromTheProductCard() throws Exception {
        KioskActivity kiosk = AppFlow.open(AppFlow.home(), "Attendance");
        typeCode(kiosk, "101");
        click(kiosk, R.id.button_clock_on);
        AppFlow.awaitSync();
        idle(3);
        typeCode(kiosk, "101");
        // Only a clocked-on worker gets the picking products panel, which is why clock on, sync
        // and reset come first.
        assertEquals(View.VISIBLE, kiosk.findViewById(R.id.kiosk_picking_products).getVisibility());

        ListView houses = kiosk.findViewById(R.id.hosuesList);
        // Selecting the first house loads that house's products, three in this fixture.
        houses.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ListView products = kiosk.findViewById(R.id.kskProductListView);
        assertEquals(3, products.getAdapter().getCount());
        products.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.extraInput)).setText("1");
        ((EditText) dialog.findViewById(R.id.quantityText)).setText("2");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AppFlow.awaitSync();
        click(kiosk, R.id.button_clear_all);
        AppFlow.awaitSync();

        PickingRecord saved = ServiceLocatorHolder.getInstance().lookup(Database.class)
                .query(PickingRecord.class, "SELECT * FROM PickingRecord").get(0);
        // The stored quantity is 10, not the typed 2; the uploaded value must agree with the local
        // one.
        assertEquals(10, saved.quantity);
        Map<String, String> uploaded = server.rows(AppFlow.FARM, "PickingRecord").values().iterator().next();
        assertEquals("10", uploaded.get("PRE_QUANTITY"));
    }

    @Test
    public void clockOnTimePickerOpensAtTheFarmsStartTime() throws Exception {
        // Moves the farm's start time setting to 06:45 and adds KioskUserSelectTime = Y, so
        // clocking on asks for a time.
        Map<String, String> start = new LinkedHashMap<>(server.rows(AppFlow.FARM, "Setting").get("E3000000-0000-0000-0000-000000000004"));
        start.put("SET_VALUE", "06:45");
        server.putRow(AppFlow.FARM, "Setting", start);
        server.putRow(AppFlow.FARM, "Setting", DispatchTest.row("SET_GUID", "E3000000-0000-0000-0000-0000000000C1",
                "SET_FRM_GUID", AppFlow.FARM, "SET_KEY", "KioskUserSelectTime", "SET_VALUE", "Y"));
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        // Joda time is pinned to noon today, so the picker must open at the farm start, 6:45,
        // rather than the current hour of 12.
        DateTimeUtils.setCurrentMillisFixed(noon.getTimeInMillis());
        try {
            KioskActivity kiosk = AppFlow.open(AppFlow.home(), "Attendance");
            typeCode(kiosk, "101");
            click(kiosk, R.id.button_clock_on);

            TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            assertEquals(6, shadowOf(picker).getHourOfDay());
            assertEquals(45, shadowOf(picker).getMinute());
        } finally {
            // The fixed Joda clock is global, so the finally block restores the system clock even
            // when an assertion fails.
            DateTimeUtils.setCurrentMillisSystem();
        }
    }

    @Test
    public void workerWithALanguageClocksOnAfterACollection() throws Exception {
        // Giving the worker a language makes the lookup take a different path before clock on.
        change("Picker", ANNA, "PKR_LANGUAGE", "de");
        KioskActivity kiosk = AppFlow.open(AppFlow.home(), "Attendance");
        typeCode(kiosk, "101");
        for (int i = 0; i < 5; i++) {
            // Repeated collections with short sleeps give the collector a chance to clear weakly
            // reachable objects between lookup and clock on. Clocking on must still write exactly
            // one Time row.
            System.gc();
            Thread.sleep(20);
        }
        click(kiosk, R.id.button_clock_on);
        AppFlow.awaitSync();

        assertEquals(1, times().size());
        assertTrue(text(kiosk, R.id.kiosk_selection_message).startsWith("Clocked on at"));
    }

    @Test
    public void clockOffKeepsTheEntrysOwnEarliestStart() throws Exception {
        // The work type's earliest start is moved far later than today, so a clock off that took
        // that value would overwrite the start.
        change("WorkType", "B0000000-0000-0000-0000-000000000002", "WKT_EARLIEST_STARTTIME", "2026-01-01T00:00:00");
        String today = new SimpleDateFormat("yyyy-MM-dd'T'").format(new Date());
        // An open entry started at midnight today, with its end time given as the text "NULL". The
        // kiosk must close this entry instead of starting a new one.
        server.putRow(AppFlow.FARM, "Time", DispatchTest.row("TMS_GUID", "D0000000-0000-0000-0000-000000000001",
                "TMS_PKR_GUID", ANNA, "TMS_DATE", today + "00:00:00", "TMS_STARTTIME", today + "00:00:00",
                "TMS_ENDTIME", "NULL", "TMS_BREAKS", "0", "TMS_TOTAL", "0",
                "TMS_WKT_GUID", "B0000000-0000-0000-0000-000000000002"));
        KioskActivity kiosk = AppFlow.open(AppFlow.home(), "Attendance");
        typeCode(kiosk, "101");                           // Anna, on Cleaning since midnight
        click(kiosk, R.id.button_clock_off);
        AppFlow.awaitSync();

        TimeEntry off = times().get(0);
        assertNotNull(off.endTime);
        // The start remains midnight today, the entry's own value, after clocking off.
        assertEquals(DateUtils.startOfDay(new Date()), off.startTime);
    }

    @Test
    public void pickingWithoutHousesShowsTheWorker() throws Exception {
        // With picking per house switched off and every house made inactive, the kiosk has no
        // house to pick in.
        setting("E3000000-0000-0000-0000-0000000000C2", "KioskEnterPickingPerHouse", "N");
        for (String house : new String[]{"A0000000-0000-0000-0000-000000000001", "A0000000-0000-0000-0000-000000000002", "A0000000-0000-0000-0000-000000000003"}) {
            change("House", house, "HSE_ACTIVE", "N");
        }
        KioskActivity kiosk = AppFlow.open(AppFlow.home(), "Attendance");
        typeCode(kiosk, "101");
        click(kiosk, R.id.button_clock_on);
        AppFlow.awaitSync();
        idle(3);
        typeCode(kiosk, "101");                           // clocked on: picking, with no house to pick in

        // The worker is still shown, with clock off available and an empty product list.
        assertEquals(2, shown(kiosk));
        assertEquals(View.VISIBLE, kiosk.findViewById(R.id.button_clock_off).getVisibility());
        assertEquals(0, ((ListView) kiosk.findViewById(R.id.kskProductListView)).getAdapter().getCount());
    }

    @Test
    public void cameraRationaleKeepsTypedCodesUntilTheCameraIsGranted() throws Exception {
        HomeActivity home = AppFlow.home();
        barcodeMode();
        ((ShadowApplicationPackageManager) Shadow.extract(RuntimeEnvironment.getApplication().getPackageManager()))
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        KioskActivity kiosk = AppFlow.open(home, "Attendance");

        // While the rationale is shown there is no camera: stickers are typed.
        assertNull(kiosk.findViewById(R.id.cam_view));
        typeCode(kiosk, "101");
        assertEquals(2, shown(kiosk));
        assertEquals("Anna Berg", text(kiosk, R.id.hostName));
        click(kiosk, R.id.button_clear_all);
        AppFlow.awaitSync();
        assertEquals(0, shown(kiosk));

        // The rationale dialog is the latest dialog once the worker page has been cleared.
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the rationale requests only the camera permission.
        assertEquals(Manifest.permission.CAMERA, shadowOf(kiosk).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The permission result is passed to the activity by hand, with the request code it used,
        // after the grant is recorded.
        kiosk.onRequestPermissionsResult(shadowOf(kiosk).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        scan(kiosk, ANNA.toLowerCase());
        assertEquals(2, shown(kiosk));
        assertEquals("Anna Berg", text(kiosk, R.id.hostName));
        click(kiosk, R.id.button_clear_all);
        AppFlow.awaitSync();
        // A second scan after clearing shows the camera is restarted for the next worker and not
        // left stopped.
        scan(kiosk, ANNA.toLowerCase());                      // the camera runs again for the next worker
        assertEquals(2, shown(kiosk));
    }

    @Test
    public void recreatedKioskKeepsOneLookupAndOneDetail() throws Exception {
        // Recreating after setup tests that restored fragments are not joined by freshly added
        // duplicates.
        ActivityController<KioskActivity> controller = PickingTest.<KioskActivity>build(AppFlow.home(), "Attendance").setup();
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        KioskActivity kiosk = controller.get();

        int lookups = 0, details = 0;
        // Fragments are counted by container id; each of fragment_auth and fragment_scan must hold
        // exactly one.
        for (Fragment f : kiosk.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.fragment_auth) lookups++;
            if (f.getId() == R.id.fragment_scan) details++;
        }
        assertEquals(1, lookups);
        assertEquals(1, details);
        // A lookup on the recreated kiosk still reaches the worker page, so the restored fragments
        // are the ones that are wired up.
        typeCode(kiosk, "101");
        assertEquals(2, shown(kiosk));
        assertEquals("Anna Berg", text(kiosk, R.id.hostName));
    }
}
