// Small working replacement for a third-party library: the beep feedback of the LivotovLabs
// CAMView scanner library (not on Maven Central). A plain stand-in: ScannerView only constructs it
// and plays its own notification sound.
package com.nornemex.farmmanager.ui.barcodescanner;

import android.content.Context;

/**
 * Holds the context a scan-confirmation beep would use.
 */
public class BeepFeedback {
    private final Context context;

    public BeepFeedback(Context context) {
        this.context = context;
    }
}
