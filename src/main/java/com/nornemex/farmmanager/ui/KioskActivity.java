/*
 * Runs a kiosk where an employee is identified through a lookup fragment, by barcode scan or by
 * ID, and their job detail is then shown. On start it loads the employee list into a map keyed by
 * guid and into a list, which the fragments read through getItemsByGuid and getItems. It also
 * fetches two settings: the authentication mode, which decides the lookup kind, and a default
 * start time, which getSelectedDate returns. The lookup and detail fragments register themselves
 * with the activity and clear those references when they leave, and selectItem relies on the
 * detail fragment being registered. onFragmentReset returns to the lookup view and asks a
 * registered lookup to scan again.
 */
package com.nornemex.farmmanager.ui;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import com.nornemex.farmmanager.R;

import unnamed.Analytics;
import unnamed.BaseActivity;
import unnamed.DispatchCallback;
import unnamed.ItemLookupFragment;
import unnamed.KioskDetailFragment;
import unnamed.Picker;
import unnamed.PickerListRequest;
import unnamed.PickerListResult;
import unnamed.RequestDispatcher;
import unnamed.ServiceLocatorHolder;
import unnamed.SettingKeyRequest;
import unnamed.SettingValueResult;
import unnamed.FarmRepository;

/**
 * Kiosk screen whose ViewFlipper has three children: 0 is the employee lookup, 1 the loading view
 * shown while the selected employee's entries load, and 2 the job detail (showLoading).
 */
public class KioskActivity extends BaseActivity implements ItemLookupFragment.ItemLookupCallback, KioskDetailFragment.KioskDetailHost {

    /**
     * Request code matched in onRequestPermissionsResult; results for any other code are ignored
     * there.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 2;
    private RequestDispatcher settingsApi;
    private TextView nameView;
    /**
     * Filled together with employeeList from the same picker result. Both are final and handed out
     * by reference, so they are cleared and refilled in place.
     */
    private final HashMap<UUID, Picker> employeesById = new HashMap<>();
    private final ArrayList<Picker> employeeList = new ArrayList<>();
    private KioskDetailFragment scanFragment;
    private ViewFlipper viewFlipper;
    private ItemLookupFragment authFragment;
    /**
     * Set to 07:00 today in onInitialize. The KioskDefaultStartTime setting may replace it or set
     * it to null.
     */
    private Date defaultStartTime;


    public KioskActivity() {
        // Required empty public constructor
    }

    /**
     * Returns true only when camera permission is already granted. Otherwise it starts a request
     * and returns false, first showing a rationale dialog when Android asks for one, in which case
     * declining does nothing more. A later grant arrives in onRequestPermissionsResult, which
     * swaps in the barcode lookup.
     */
    private boolean ensureCameraPermission() {

        int permission  = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA);

        if (permission == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA)) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(R.string.permission_camera_title);
            dialogBuilder.setMessage(R.string.permission_camera_rationale);
            dialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(KioskActivity.this, new String[]{android.Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
                }
            });
            dialogBuilder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialogBuilder.create().show();
        } else {
            ActivityCompat.requestPermissions(KioskActivity.this, new String[]{android.Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
            return false;
        }

        // While the rationale dialog is shown, the caller gets false too and uses the ID lookup
        return false;
    }

    private void loadEmployees() {

        // A null result, or one arriving while the activity finishes, leaves both collections
        // unchanged. Otherwise the result replaces their contents.
        settingsApi.dispatch(new PickerListRequest(true), new DispatchCallback<PickerListRequest, PickerListResult>() {
            @Override
            public void onComplete(PickerListResult pickerListResult, PickerListRequest pickerListRequest) {

                if (isFinishing() || pickerListResult == null) {
                    return;
                }

                employeesById.clear();
                employeeList.clear();

                for (Picker item : pickerListResult.getPickers()) {
                    // Pickers that share a guid all appear in the list, but only the last one is
                    // kept in the map.
                    employeesById.put(item.guid, item);
                    employeeList.add(item);
                }
            }
        });
    }


    @Override
    public void onInitialize(Bundle savedInstanceState) {
        super.onInitialize(savedInstanceState);
        setContentView(R.layout.activity_kiosk);

        // Only hour, minute and second are set. For example, a start at 15:42:10 gives 07:00:00 of
        // the same day.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 7);
        calendar.set(Calendar.SECOND, 0);
        defaultStartTime = calendar.getTime();

        settingsApi = ServiceLocatorHolder.getInstance().lookup(RequestDispatcher.class);

        // BARCODE, in any letter case, gives the barcode lookup only when camera permission is
        // already granted. Any other value, or a missing one, gives the ID lookup.
        settingsApi.dispatch(new SettingKeyRequest("KioskAuthenticationMode"), new DispatchCallback<SettingKeyRequest, SettingValueResult>() {
            @Override
            public void onComplete(SettingValueResult settingValueResult, SettingKeyRequest settingKeyRequest) {

                // No fragment transaction is committed while the activity is finishing or being
                // recreated.
                if (isFinishing() || isChangingConfigurations()) { return; }
                // A lookup restored with the activity is kept rather than covered by a second one.
                if (getSupportFragmentManager().findFragmentById(R.id.fragment_auth) != null) { return; }

                ItemLookupFragment lookupFragment;

                // ensureCameraPermission runs only when the value is BARCODE, so other modes never
                // ask for the camera.
                if (settingValueResult != null && "BARCODE".equalsIgnoreCase(settingValueResult.getValue()) && ensureCameraPermission()) {
                    lookupFragment = ItemLookupFragment.newBarcodeInstance();
                } else {
                    lookupFragment = ItemLookupFragment.newIdInstance();
                }
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_auth, lookupFragment)
                        .commit();
            }
        });

        settingsApi.dispatch(new SettingKeyRequest("KioskDefaultStartTime"), new DispatchCallback<SettingKeyRequest, SettingValueResult>() {
            @Override
            public void onComplete(SettingValueResult settingValueResult, SettingKeyRequest settingKeyRequest) {
                if (isFinishing() || isChangingConfigurations()) { return; }
                // Only a value of exactly five characters, such as "07:30", replaces the default,
                // as that time today. A value that is not HH:mm makes defaultStartTime null, and
                // getSelectedDate then returns null.
                if (settingValueResult != null && settingValueResult.getValue() != null && settingValueResult.getValue().length() == 5) {
                    try {
                        defaultStartTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " " + settingValueResult.getValue());
                    } catch (Exception e) {
                        defaultStartTime = null;
                    }
                }
            }
        });

        // Only on a fresh start, so a restored activity keeps its one detail fragment.
        if (savedInstanceState == null) {
            // This local instance is not stored in the scanFragment field. The field is set when
            // the fragment calls registerFragment.
            KioskDetailFragment scanFragment = new KioskDetailFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_scan, scanFragment)
                    .commit();
        }

        nameView = (TextView)findViewById(R.id.pickerDate);
        viewFlipper = (ViewFlipper)findViewById(R.id.viewFlipper);

        // Both calls use settingsApi and viewFlipper, so they come after those are assigned.
        loadEmployees();
        onFragmentReset();
        Analytics.trackEvent(getClass().getSimpleName(), "Opened");
    }

    @Override
    public void selectItem(Picker employee) {
        String employeeName = String.format("%s %s", employee.name, employee.surname);
        nameView.setText(employeeName);
        viewFlipper.setDisplayedChild(1);
        scanFragment.showJob(employee, employeeName);
    }

    @Override
    public void registerLookup(ItemLookupFragment authFragment) {
        this.authFragment = authFragment;
    }

    @Override
    public void registerFragment(KioskDetailFragment scanFragment) {
        this.scanFragment = scanFragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                finish();
            } else {
                getSupportFragmentManager().popBackStack();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            // An empty grantResults array, as when the request is interrupted, leaves the ID
            // lookup in place.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ItemLookupFragment authFragment = ItemLookupFragment.newBarcodeInstance();
                // commitNow runs the replacement at once, so the old lookup's unregisterLookup has
                // already run when the field is assigned below.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_auth, authFragment)
                        .commitNow();
                // The replaced lookup unregisters as it leaves, so the new one is registered again.
                this.authFragment = authFragment;
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is the current farm's name, read again on every resume.
        FarmRepository farmStore = ServiceLocatorHolder.getInstance().lookup(FarmRepository.class);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(farmStore.getFarm().getName());
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onFragmentReset() {
        // Shows the lookup child. Scanning restarts only if a lookup is registered.
        viewFlipper.setDisplayedChild(0);
        if (authFragment != null) {
            authFragment.startScanning();
        }
        viewFlipper.setDisplayedChild(0);
    }

    @Override
    public Date getSelectedDate() {
        // May be null after a setting that could not be parsed. The field itself is returned, not
        // a copy.
        return defaultStartTime;
    }

    @Override
    public void applyOrientation() {
    }

    @Override
    public HashMap<UUID, Picker> getItemsByGuid() {
        return employeesById;
    }

    @Override
    public ArrayList<Picker> getItems() {
        return employeeList;
    }

    @Override
    public void unregisterLookup() {
        // Until a lookup registers again, onFragmentReset skips startScanning.
        authFragment = null;
    }

    @Override
    public void onFragmentDetached() {
        // Until a detail fragment registers again, selectItem has no fragment to pass the employee
        // to.
        scanFragment = null;
    }

    @Override
    public void showLoading() {
        // Shows child 2, the job detail.
        viewFlipper.setDisplayedChild(2);
    }
}
