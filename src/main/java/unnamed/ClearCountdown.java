/*
 * Countdown that shows the seconds left on the fragment's clear button and, when it runs out,
 * drops itself as the fragment's clear timer and resets the fragment's selection.
 */
package unnamed;

class ClearCountdown extends KioskDetailFragment.HouseCountdown {
    final KioskDetailFragment fragment;
    final String format;

    public ClearCountdown(KioskDetailFragment fragment, long millisInFuture, long countDownInterval, String format) {
        fragment.super(millisInFuture, countDownInterval);
        this.fragment = fragment;
        this.format = format;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Whole seconds, truncated: 1999 ms left shows 1.
        long seconds = millisUntilFinished / 1000;
        fragment.clearButton.setText(String.format(format, seconds));
    }

    @Override
    public void onTimeout() {
        KioskDetailFragment.HouseCountdown oldTimer = fragment.clearTimer;
        fragment.clearTimer = null;
        if (oldTimer != null)
            oldTimer.cancel();

        fragment.resetSelection();
    }
}
