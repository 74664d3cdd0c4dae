/*
 * Inflates a layout holding a camera view, decodes each preview frame into text and passes
 * non-empty results to a listener. A beep plays only when the listener accepts the value and sound
 * is enabled.
 */
package com.nornemex.farmmanager.ui.barcodescanner;

import android.content.Context;
import android.hardware.Camera;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.nornemex.farmmanager.R;

/**
 * Used to scan barcodes
 */
public class ScannerView extends FrameLayout implements CAMView.CamViewListener {
    protected CAMView camView;
    protected ScanListener listener;
    protected BarcodeDecoder decoder;
    protected BeepFeedback feedback;
    /**
     * Gates playBeep; it has no effect on decoding.
     */
    protected boolean playSound = true;

    public ScannerView(Context context) {
        super(context);
        initViews();
    }

    public ScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ScannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public ScannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void playBeep() {
        if (playSound) {
            // Any exception while loading or playing the notification sound is printed and
            // swallowed, so scanning goes on.
            try {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(getContext(), notification);
                r.play();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void stopScanning() {
        camView.stop();
    }

    public void setCameraOrientation(int cameraOrientation) {
        camView.setOrientation(cameraOrientation);
    }

    @Override
    public void onPreviewFrame(byte[] data, int camera, Camera.Size size) {
        // With no listener set, frames are not decoded at all; the camera argument is unused.
        if (listener != null) {
            String res = decoder.decode(data, size.width, size.height);
            // Empty or null results are ignored, and a beep needs the listener to return true.
            if (!TextUtils.isEmpty(res) && listener.onBarcodeScanned(res)) {
                playBeep();
            }
        }
    }

    public boolean isPlaySound() {
        return playSound;
    }

    protected void initViews() {
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        // Runs from every constructor, so a subclass override of getScannerLayoutResource runs
        // before the subclass's own fields are set. The layout must contain R.id.cam_view, which
        // is bound and wired just after this.
        View v = mInflater.inflate(getScannerLayoutResource(), this);
        camView = v.findViewById(R.id.cam_view);
        camView.setCamViewListener(this);
        decoder = new DefaultBarcodeDecoder();
        feedback = new BeepFeedback(getContext());
    }

    public boolean isCameraActive() {
        // False when the layout has no camera view bound.
        return camView != null && camView.isRunning();
    }

    public CAMView getCamera() {
        return camView;
    }

    protected int getScannerLayoutResource() {
        return R.layout.scanner_view;
    }

    public ScanListener getScannerViewEventListener() {
        return listener;
    }

    public void setPlaySound(boolean playSound) {
        this.playSound = playSound;
    }

    public void setScannerViewEventListener(ScanListener listener) {
        this.listener = listener;
    }

    public interface ScanListener {
        /**
         * Return true to accept the value, which triggers the beep.
         */
        boolean onBarcodeScanned(String value);
    }
}
