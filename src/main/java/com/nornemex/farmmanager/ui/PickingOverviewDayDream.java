/*
 * A screen-saver dream that, once attached to its window, runs fullscreen and takes touch input.
 */
package com.nornemex.farmmanager.ui;

import android.service.dreams.DreamService;

public class PickingOverviewDayDream extends DreamService {
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        setInteractive(true);
        setFullscreen(true);
    }
}
