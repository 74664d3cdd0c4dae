/*
 * Fills the fragment container with a new HomeFragment each time the activity initializes.
 */
package com.nornemex.farmmanager.ui;

import android.os.Bundle;

import com.nornemex.farmmanager.R;

import unnamed.BaseActivity;
import unnamed.HomeFragment;

/**
 * Home screen of the application, opened once the user is logged in.
 */
public class HomeActivity extends BaseActivity {

    public static int pageLimit = 7;


    public HomeActivity() {


    }

    @Override
    public void onInitialize(Bundle savedInstanceState) {
        super.onInitialize(savedInstanceState);
        setContentView(R.layout.activity_home);

        HomeFragment fragmentHome = new HomeFragment();
        // replace, rather than add, leaves a single home fragment in the container even when one
        // was already restored there.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragmentHome)
                .commit();
    }
}
