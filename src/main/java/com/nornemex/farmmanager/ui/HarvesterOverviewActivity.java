/*
 * Hosts the harvester overview fragment under a toolbar with an up arrow, and passes dates picked
 * in the date dialog to that fragment. The up arrow pops one back-stack entry, or closes the
 * screen when the stack is empty.
 */
package com.nornemex.farmmanager.ui;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import java.util.Date;

import com.nornemex.farmmanager.R;

import unnamed.Analytics;
import unnamed.BaseActivity;
import unnamed.DatePickerFragment;

public class HarvesterOverviewActivity extends BaseActivity implements DatePickerFragment.DateSelectedListener {

    public HarvesterOverviewActivity() {
    }

    @Override
    public void onInitialize(Bundle savedInstanceState) {
        super.onInitialize(savedInstanceState);
        setContentView(R.layout.activity_harvester_overview);
        setSupportActionBar((Toolbar) findViewById(R.id.main_toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Analytics.trackEvent(getClass().getSimpleName(), "Opened");
    }

    @Override
    public void onDateSelected(Date date) {
        // The fragment is looked up by its layout id on each call. If none is found, the picked
        // date is dropped.
        HarvesterOverviewActivityFragment fragment = (HarvesterOverviewActivityFragment)getSupportFragmentManager().findFragmentById(R.id.harvester_overview_fragment);
        if (fragment != null) {
            fragment.setSelectedDate(date);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // With nothing on the back stack, up leaves the screen. Otherwise it undoes only the
            // latest fragment step.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                finish();
            } else {
                getSupportFragmentManager().popBackStack();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
