/*
 * Prepares the local database, then takes the user through setup and sign-in before opening the
 * home screen. On create, a background task checks or rebuilds the database and reads the stored
 * registration. Back on the main thread it shows the setup fragment when the registration status
 * is null or Missing, and the sign-in fragment otherwise. Setup success saves the registration and
 * moves on to sign-in. Sign-in success opens the database, registers data services, runs
 * migrations, saves the registration, dispatches a clean-up request and opens HomeActivity. The
 * static sessionStarted flag then sends later launches straight to HomeActivity for the rest of
 * the process.
 */
package com.nornemex.farmmanager.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import com.nornemex.farmmanager.R;

import unnamed.ResultCallback;
import unnamed.DispatchCallback;
import unnamed.CleanUpRequest;
import unnamed.CleanUpResult;
import unnamed.DataBootstrap;
import unnamed.Database;
import unnamed.DatabaseFactory;
import unnamed.DatabaseHelper;
import unnamed.Farm;
import unnamed.Contact;
import unnamed.ContactProduct;
import unnamed.MigrationManager;
import unnamed.RegisterFragment;
import unnamed.RegistrationInfo;
import unnamed.RegistrationStore;
import unnamed.RequestDispatcher;
import unnamed.ServiceLocator;
import unnamed.ServiceLocatorHolder;
import unnamed.SignInFragment;

/**
 * Login screen, only displayed while no session has been started.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Static, so it lasts for the process. onRegistered sets it once and onCreate checks it.
     */
    private static boolean sessionStarted = false;
    /**
     * Created by initDatabase on the background thread and read later by onRegistered on the main
     * thread.
     */
    private static ServiceLocator serviceLocator;

    private RegistrationStore farmStore;
    private RegistrationInfo farmData;
    private RequestDispatcher requestService;

    /**
     * An AsyncTask instance can be executed only once, and onCreate runs it once per activity.
     */
    private final AsyncTask<Void, Void, Void> initTask = new AsyncTask<Void, Void, Void>() {
        @Override
        protected Void doInBackground(Void... voids) {
            initDatabase();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A null status is handled like Missing, so a device with nothing stored gets the
            // setup fragment.
            if (farmData.getStatus() == null || farmData.getStatus() == RegistrationStore.Status.Missing) {
                // isChangingConfigurations exists only from Honeycomb on, so older versions check
                // only isFinishing.
                if (!isFinishing()
                        && (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || !isChangingConfigurations())) {
                    RegisterFragment fragmentReg = RegisterFragment.newInstance(onSetupSuccess, farmData, requestService);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(R.id.partial_content_login, fragmentReg, "register");
                    transaction.commit();
                }

            } else {
                // Any stored status other than Missing goes straight to sign-in.
                showRegisterFragment();
            }
        }
    };

    private ResultCallback<Void> onSetupSuccess = new ResultCallback<Void>() {
        @Override
        public void accept(Void result) {
            farmStore.saveRegistration(farmData);
            showRegisterFragment();
        }
    };

    private ResultCallback<Void> onRegistered = new ResultCallback<Void>() {
        @Override
        public void accept(Void result) {

            // A second call returns at once, so database setup and migrations run at most once per
            // process.
            if (sessionStarted) { return; }
            sessionStarted = true;

            DatabaseHelper dbHelper = serviceLocator.lookup(DatabaseHelper.class);
            // Reopened here because initDatabase closes the helper after each step.
            dbHelper.open();
            DataBootstrap.register(serviceLocator);
            MigrationManager migrationManager = serviceLocator.lookup(MigrationManager.class);
            migrationManager.runMigrations();

            farmStore.saveRegistration(farmData);

            CleanUpRequest request = new CleanUpRequest();
            // The clean-up result is ignored, and HomeActivity starts without waiting for it.
            requestService.dispatch(request, new DispatchCallback<CleanUpRequest, CleanUpResult>() {
                @Override
                public void onComplete(CleanUpResult result, CleanUpRequest emitter) {}
            });

            finish();
            startActivity(new Intent(getApplicationContext(), HomeActivity.class));
        }
    };

    /**
     * Runs on the background thread. It first deletes an existing database file whose Farm table
     * has no rows. It then ensures the Contact and ContactProduct tables, moving an existing table
     * aside if that fails. Finally it looks up the registration store and dispatcher and reads the
     * stored registration.
     */
    private void initDatabase() {

        final String databaseName = "farmmanager.db";
        String path = getDatabasePath(databaseName).toString();
        serviceLocator = DatabaseFactory.create(getApplicationContext(), path);

        Database database = serviceLocator.lookup(Database.class);
        DatabaseHelper dbHelper = serviceLocator.lookup(DatabaseHelper.class);

        boolean isCorrupt = false;
        try {
            boolean exists = getDatabasePath(databaseName).exists();
            // A missing file is not checked. Only an existing file with an empty Farm table counts
            // as corrupt, and a query error leaves it in place.
            if (exists) {
                dbHelper.open();
                List<Farm> items = database.query(Farm.class, "SELECT * FROM Farm");
                if (items.size() == 0) {
                    isCorrupt = true;
                }
            }

        } catch (Exception e) {
            // Keep the database if it cannot be checked
        } finally {
            // The helper is closed first and the file deleted afterwards, all in finally so it
            // also happens after a failed check.
            dbHelper.close();

            if (isCorrupt) {
                getDatabasePath(databaseName).delete();
            }
        }

        try {
            dbHelper.open();

            database.ensureTable(Contact.class);

        } catch (RuntimeException e) {
            // On failure, any earlier ContactOld is dropped and the current Contact table is
            // renamed to ContactOld. ensureTable is then called again to create the current table.
            String sql;

            sql = "DROP TABLE IF EXISTS [ContactOld]";
            dbHelper.execute(sql);
            sql = "ALTER TABLE [Contact] RENAME TO [ContactOld];";
            dbHelper.execute(sql);

            database.ensureTable(Contact.class);
        } finally {
            dbHelper.close();
        }

        try {
            dbHelper.open();

            database.ensureTable(ContactProduct.class);

        } catch (RuntimeException e) {
            // Same handling as for Contact: ContactProductOld is replaced and ensureTable is called
            // again.
            String sql;

            sql = "DROP TABLE IF EXISTS [ContactProductOld]";
            dbHelper.execute(sql);
            sql = "ALTER TABLE [ContactProduct] RENAME TO [ContactProductOld];";
            dbHelper.execute(sql);

            database.ensureTable(ContactProduct.class);
        } finally {
            dbHelper.close();
        }

        // These come from the shared ServiceLocatorHolder, not from the serviceLocator just
        // created for the database.
        farmStore = ServiceLocatorHolder.getInstance().lookup(RegistrationStore.class);
        requestService = ServiceLocatorHolder.getInstance().lookup(RequestDispatcher.class);

        farmData = farmStore.getRegistration();

    }

    private void showRegisterFragment() {

        if (!isFinishing() && !isChangingConfigurations()) {
            RequestDispatcher dispatcher = ServiceLocatorHolder.getInstance().lookup(RequestDispatcher.class);
            SignInFragment fragmentRegister = SignInFragment.newInstance(dispatcher, onRegistered, farmData, farmStore);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.partial_content_login, fragmentRegister, "register");
            transaction.commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // With a session already started the screen only redirects. Passing null to super.onCreate
        // keeps saved fragments from being restored.
        if (sessionStarted) {
            super.onCreate(null);
            finish();
            startActivity(new Intent(getApplicationContext(), HomeActivity.class));
            return;
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        if (toolbar != null) {
            toolbar.setLogo(R.drawable.ic_farm);
            setSupportActionBar(toolbar);
        }

        // The database work runs off the main thread, and the fragment choice waits for
        // onPostExecute.
        initTask.execute(null, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Opens the sign-up address from the registerUrl string in whatever app handles
        // ACTION_VIEW.
        if (item.getItemId() == R.id.menuRegister) {
            String signUpUrl = getString(R.string.registerUrl);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(signUpUrl)));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
