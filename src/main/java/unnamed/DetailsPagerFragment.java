/*
 * Builds a two-page ViewPager inside this fragment: page 0 is a new ActionButtonsFragment and page
 * 1 a new ShiftListFragment, both managed by the child fragment manager. The host activity, cast
 * to DetailsHost in onAttach, supplies the start time used for the first page title and for the
 * action bar subtitle.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Hosts the {@link ActionButtonsFragment} and {@link ShiftListFragment} in a pager
 */
public class DetailsPagerFragment extends TitledFragment {
    public interface DetailsHost {
        Date getStartTime();
        void requestEntries(ResultCallback<List<PickerSchedule>> callback);
    }

    private DetailsHost host;
    private DetailsPagerAdapter adapter;

    /**
     * FragmentPagerAdapter calls getItem only when the child manager holds no fragment for that
     * position, so a page's fragment is not rebuilt on every swipe.
     */
    class DetailsPagerAdapter extends FragmentPagerAdapter {
        public DetailsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 yields the shift list; getCount limits positions to 0 and
            // 1.
            if(position == 0) {
                return new ActionButtonsFragment();
            } else {
                return new ShiftListFragment();
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if(position == 0) {
                // The first tab shows the start date in the default locale's date style; the
                // second tab has a fixed label.
                return SimpleDateFormat.getDateInstance().format(host.getStartTime());
            }

            return "Pickers";
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = (DetailsHost) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.details_pager_fragment, null);

        adapter = new DetailsPagerAdapter(getChildFragmentManager());
        ViewPager pager = result.findViewById(R.id.rosterPager);
        pager.setAdapter(adapter);

        return result;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        bar.setSubtitle(LocaleDateFormats.formatDate(host.getStartTime()));
    }
}
