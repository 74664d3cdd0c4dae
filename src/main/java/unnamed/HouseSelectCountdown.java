/*
 * Countdown that, once it runs out, unchecks a tapped house in the fragment's clock-on list and
 * records a time entry for that house, picker and date, with the work type left to the picker's
 * assignment.
 */
package unnamed;

import java.util.Date;

class HouseSelectCountdown extends KioskDetailFragment.HouseCountdown {
    final KioskDetailFragment fragment;
    final int position;
    final House house;
    final Date date;
    final Picker picker;

    HouseSelectCountdown(KioskDetailFragment fragment, long timeoutMillis, long millisInterval, int position, House house, Date selectedDate, Picker picker) {
        fragment.super(timeoutMillis, millisInterval);
        this.fragment = fragment;
        this.position = position;
        this.house = house;
        this.date = selectedDate;
        this.picker = picker;
    }

    /**
     * Ticks do nothing; only the timeout acts.
     */
    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onTimeout() {
        fragment.clockOnHouseListView.setItemChecked(position, false);
        fragment.buildEntry(house, null, date, picker, date);
    }
}
