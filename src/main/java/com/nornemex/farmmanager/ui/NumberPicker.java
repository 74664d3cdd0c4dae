/*
 * Button that holds a double value and raises it by taps and by holding. A tap adds 1, while a
 * long press starts a self-reposting Runnable on a Handler whose step grows to 10 and then 100 as
 * the hold lengthens; touch up or cancel, or key up of the centre or enter key, stops it. Every
 * change goes through updateValue, which formats the button text, copies it into a floating label
 * placed beside the button in its parent, and notifies the OnValueChangedListener. The label shows
 * while the value changes and hides 200 ms after the last tap or release. setMax caps the value,
 * with 0 meaning no limit.
 */
package com.nornemex.farmmanager.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Date;

/**
 * Simple quick number picker, tapping increments the value,
 * if held it will repeat.
 */
public class NumberPicker extends Button implements View.OnClickListener,
        View.OnLongClickListener {
    private final int baseDelay = 300;
    private final Handler handler;
    private final Runnable hideRunnable;
    private final Runnable repeatRunnable;
    /**
     * Upper bound for every tap and repeat step; setMax maps 0 back to this no-limit value.
     */
    private double maxValue = Double.MAX_VALUE;
    /**
     * Wall-clock time in milliseconds when the long press began; repeatRunnable measures the hold
     * time from it to choose the step size.
     */
    private long pressStartTime;
    /**
     * Base delay between repeats in milliseconds, reset to 300 on each long press and on release;
     * the faster tiers divide it.
     */
    private int repeatDelay;
    private OnValueChangedListener valueListener;
    private final TextView valueLabel;
    /**
     * Changed only through updateValue, so the button text, the label and the listener stay in
     * step with it.
     */
    private double value;

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        value = 0;
        repeatDelay = 300;
        // Each run adds one step clamped to maxValue and reposts itself until the value reaches
        // the max or stopRepeating removes it. With the 300 ms base: held 500 ms gives +1 after
        // 300 ms, held 1500 ms gives +10 every 150 ms, and held 4000 ms gives +100 every 100 ms.
        repeatRunnable = new Runnable() {
            public void run() {
                int delay = repeatDelay;
                int step = 1;
                double newValue;
                // The longer the button is held, the larger and faster the steps
                long elapsed = (long) new Date().getTime() - pressStartTime;
                if (elapsed > 1000L && !(elapsed >= 3000L)) {
                    step = 10;
                    delay = repeatDelay / 2;
                } else if (elapsed > 3000L) {
                    step = 100;
                    delay = repeatDelay / 3;
                }
                newValue = (double) step + value;
                newValue = newValue > maxValue ? maxValue : newValue;
                updateValue(newValue);
                // Once the value is clamped to maxValue the chain ends by itself, without waiting
                // for release.
                if (value < maxValue)
                    handler.postDelayed(this, delay);
            }
        };
        hideRunnable = new Runnable() {
            public void run() {
                valueLabel.setVisibility(View.GONE);
            }
        };
        // In the layout editor no handler or label is created and no listeners are set, so the
        // view only draws.
        if (this.isInEditMode()) {
            handler = null;
            valueLabel = null;
            return;
        }
        this.handler = new Handler();
        this.valueLabel = new TextView(context);
        this.valueLabel.setVisibility(View.GONE);
        this.valueLabel.setPadding(5, 5, 5, 5);
        this.valueLabel.setTextAppearance(this.getContext(),
                android.R.style.TextAppearance_Large);
        this.valueLabel.setTextColor(this.getContext().getResources()
                .getColor(android.R.color.primary_text_dark));
        this.valueLabel.setBackgroundColor(this.getResources().getColor(
                android.R.color.background_dark));
        this.setOnClickListener(this);
        this.setOnLongClickListener(this);
        // updateValue returns early when the value is unchanged, and value is already 0 here, so
        // the initial text has to be set directly.
        this.setText("0");
        this.updateValue(this.value);
    }

    /**
     * Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so dp is scaled by the display density; for example,
     * 20 dp on a density 2.0 screen gives 40 px.
     */
    private int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(1,
                dp,
                this.getResources().getDisplayMetrics());
    }

    /**
     * Cancels any pending repeat, restores the base delay and hides the label 200 ms later.
     */
    private void stopRepeating() {
        this.handler.removeCallbacks(this.repeatRunnable);
        this.repeatDelay = 300;
        this.scheduleHide();
    }

    private void updateValue(double newValue) {
        // Equal values return early, so the listener fires only on real changes, including changes
        // made through setValue.
        if (value == newValue)
            return;
        value = newValue;
        int whole = (int) newValue;
        // Whole numbers print without decimals and others with one decimal: 3.0 shows "3" and 2.5
        // shows "2.5". The default locale decides the decimal separator.
        String text = (double) whole == newValue ? Integer.toString(whole) : String
                .format("%.1f", Double.valueOf(newValue));
        this.setText(text);
        this.valueLabel.setText(text);
        if (this.valueListener != null) {
            this.valueListener.onValueChanged(value);
        }
    }

    public double getValue() {
        return this.value;
    }

    @Override
    public void onClick(View view) {
        // A tap adds exactly 1, clamped to maxValue; at the max the value stays the same and no
        // listener call follows.
        double newValue = this.value + 1.0;
        newValue = newValue > maxValue ? maxValue : newValue;
        this.updateValue(newValue);
        // Shows the label and schedules its hide, so each tap gives a brief flash of the value
        // beside the button.
        this.showLabel();
        this.scheduleHide();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Long presses driven by keys end on key up of the centre or enter key; touch gestures end
        // in onTouchEvent.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_ENTER) {
            this.stopRepeating();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning true consumes the long press, so the release does not also run onClick and add
        // 1.
        this.pressStartTime = new Date().getTime();
        this.repeatDelay = 300;
        // post runs the first step right away on the handler's thread; later steps come from the
        // runnable reposting itself.
        this.handler.post(this.repeatRunnable);
        this.showLabel();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // UP and CANCEL both stop repeating, so an interrupted gesture does not leave the value
        // counting.
        if (event.getAction() == MotionEvent.ACTION_CANCEL
                || event.getAction() == MotionEvent.ACTION_UP) {
            this.stopRepeating();
        }
        return super.onTouchEvent(event);
    }

    private void scheduleHide() {
        this.handler.postDelayed(this.hideRunnable, 200L);
    }

    @Override
    public void setOnClickListener(android.view.View.OnClickListener l) {
        // Only the view itself may be the click listener, and any other listener throws. The
        // constructor registers the view, and callers get values through OnValueChangedListener
        // instead.
        if (l != this) {
            throw new RuntimeException(
                    "Click listener reserved for internal use, use value changed listener");
        }
        super.setOnClickListener(l);
    }

    @Override
    public void setOnLongClickListener(
            android.view.View.OnLongClickListener l) {
        if (l != this) {
            throw new RuntimeException(
                    "Long click listener reserved for internal use, use value changed listener");
        }
        super.setOnLongClickListener(l);
    }

    private void showLabel() {
        ViewGroup parent = (ViewGroup) this.getParent();
        // The label is added to the parent once and then reused. Its rules place it to the left of
        // this button by id, vertically centred, with a 20 dp right margin.
        if (valueLabel.getParent() != parent) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.LEFT_OF, this.getId());
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.rightMargin = dpToPx(20);
            parent.addView(this.valueLabel, params);
        }
        // Cancels a pending hide, so a tap within the 200 ms window keeps the label visible.
        this.handler.removeCallbacks(this.hideRunnable);
        this.valueLabel.setVisibility(View.VISIBLE);
    }

    public void setMax(double maxValue) {
        this.maxValue = maxValue;
        // A max of 0 means no limit.
        if (maxValue == 0)
            this.maxValue = Double.MAX_VALUE;
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.valueListener = listener;
    }

    /**
     * Not clamped to maxValue; it goes through updateValue, so the listener fires if the value
     * changes.
     */
    public void setValue(double val) {
        this.updateValue(val);
    }

    public interface OnValueChangedListener {
        public void onValueChanged(double value);
    }
}
