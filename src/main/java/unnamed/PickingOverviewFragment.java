/*
 * Hosts the picking overview as a pager: a total page first, then one page per house. It also
 * holds the crate display setting, which is read from private preferences on attach, pushed to the
 * host, toggled from the options menu and saved on each toggle. The action bar subtitle shows how
 * long ago the current overview was updated, plus a crates marker. The subtitle is refreshed on
 * start, on each toggle and on each PickingOverview event from the shared bus. Each such event
 * also hands the overview to the pager adapter, which rebuilds every page.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import java.util.Date;

public class PickingOverviewFragment extends TitledFragment {

    /**
     * Implemented by the activity; onAttach casts the context to it.
     */
    public interface PickingOverviewHost {

        void onOverviewRequested();
        PickingOverview getPickingOverview();
        Date getLastUpdated();
        void setCrateMode(boolean isCrateMode);

    }

    private EventBus eventBus;
    private PickingOverviewHost callbacks;
    private OverviewPagerAdapter pagerAdapter;
    /**
     * Mirrors the stored preference and the check state of the crates menu item.
     */
    private boolean showCrates;
    
    /**
     * Needs an attached activity with a support action bar. The subtitle is blanked unless both
     * the overview date and the host's last-updated date exist; the age is measured from the
     * overview date only.
     */
    private void updateSubtitle() {
        final Date now = new Date();
        final Date lastRequested = (callbacks.getPickingOverview() != null)
                ? callbacks.getPickingOverview().getUpdatedDate() : null;
        final Date lastUpdated = callbacks.getLastUpdated();

        String minutesAgo = "";
        if (lastRequested == null || lastUpdated == null)
            ((AppCompatActivity)getActivity()).getSupportActionBar().setSubtitle("");
        else {
            // Age of the overview, in the largest fitting unit
            final long diff = now.getTime() - lastRequested.getTime();
            // Example: 150 s gives "2min ago", 7,200 s gives "2hrs ago", and 50 hours gives "2days
            // ago"; up to 47 hours the age stays in hours.
            long seconds = diff / 1000;
            if (seconds < 60) {
                minutesAgo = Long.toString(seconds) + "'s ago";
            } else {
                long minutes = seconds / 60;
                if (minutes < 60) {
                    minutesAgo = Long.toString(minutes) + "min ago";
                } else {
                    long hours = minutes / 60;
                    if (hours < 48)
                        minutesAgo = Long.toString(hours) + "hrs ago";
                    else {
                        long days = hours / 24;
                        minutesAgo = Long.toString(days) + "days ago";
                    }
                }
            }
            ((AppCompatActivity)getActivity()).getSupportActionBar().setSubtitle(minutesAgo + (showCrates ? " - crates" : ""));
        }
    }

    private void saveShowCrates(boolean showCrates) {
        SharedPreferences prefs = getActivity().getSharedPreferences("PickingOverviewPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("showCrates", showCrates);
        // commit writes synchronously; its success flag is not checked.
        editor.commit();
    }

    private boolean loadShowCrates() {
        SharedPreferences prefs = getActivity().getSharedPreferences("PickingOverviewPreferences", Context.MODE_PRIVATE);
        // Defaults to false, so crates are off until the user first turns them on.
        return prefs.getBoolean("showCrates", false);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        callbacks = (PickingOverviewHost)activity;
        // Loaded at attach time so the host knows the mode before any page is built.
        showCrates = loadShowCrates();
        callbacks.setCrateMode(showCrates);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);
        ServiceLocator serviceLocator = ServiceLocatorHolder.getInstance();
        eventBus = serviceLocator.lookup(EventBus.class);
        eventBus.register(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.picking_overview, menu);
        // Restores the check mark from the field and tells the host again each time the menu is
        // created.
        menu.findItem(R.id.item_crates).setChecked(showCrates);
        callbacks.setCrateMode(showCrates);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.picking_overview_fragment, container, false);
        // The child fragment manager ties the pages to this fragment. The host's overview may
        // still be null here, which gives zero pages until an overview event arrives.
        pagerAdapter = new OverviewPagerAdapter(getChildFragmentManager());
        pagerAdapter.setOverview(callbacks.getPickingOverview());
        ViewPager pager = (ViewPager)view.findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (eventBus != null) eventBus.unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_refresh) {
            // A refresh is requested only while attached; the reply arrives later as a
            // PickingOverview event.
            if (callbacks != null) {
                callbacks.onOverviewRequested();
            }
            return true;
        }
        if (item.getItemId() == R.id.item_crates) {
            // The check mark is flipped by hand, then saved, copied to the field, shown in the
            // subtitle and passed to the host. The field is set before updateSubtitle because that
            // method reads it.
            item.setChecked(!item.isChecked());
            saveShowCrates(item.isChecked());
            showCrates = item.isChecked();
            updateSubtitle();
            callbacks.setCrateMode(item.isChecked());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        updateSubtitle();
    }

    @Subscribe
    public void pickingOverviewResponse(PickingOverview overview) {
        updateSubtitle();
        // An event can arrive before onCreateView creates the adapter; in that case the adapter is
        // skipped, and onCreateView later reads the overview from the host.
        if (pagerAdapter != null)
            pagerAdapter.setOverview(overview);
    }

    class OverviewPagerAdapter extends FragmentPagerAdapter {

        private PickingOverview overview;

        public OverviewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets only its index and loads its own data from the host, so the adapter's
            // overview is not passed to it.
            Fragment fragment = new PickingListFragment();
            Bundle args = new Bundle();
            args.putInt(PickingListFragment.ARG_POSITION, position);
            fragment.setArguments(args);
            return fragment;
        }

        public void setOverview(PickingOverview overview) {
            this.overview = overview;
            notifyDataSetChanged();
        }

        // Every page is rebuilt on a new overview, so the pager drops pages the new day lacks.
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        // First page is the total, then one page per house
        @Override
        public int getCount() {
            // Example: 3 houses give 4 pages. With no overview there are no pages, and with no
            // house list only the total page.
            return ((overview == null) ? 0 : (overview.getHouses() == null ? 0 : overview.getHouses().size()) + 1);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0)
                return "Total";
            // Page i after the total shows house i - 1; for example, page 1 is the first house.
            return overview.getHouses().get(position - 1).getName();
        }

    }

}
