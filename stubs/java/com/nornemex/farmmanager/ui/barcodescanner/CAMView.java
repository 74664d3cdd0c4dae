// Small working replacement for a third-party library: the camera preview view of the LivotovLabs
// CAMView library (eu.livotov.labs.android:CAMView, not on Maven Central), with only the members
// ScannerView calls. It opens android.hardware.Camera and hands each preview frame to its listener.
package com.nornemex.farmmanager.ui.barcodescanner;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;

/**
 * Shows the preview of one camera and passes its frames (default format NV21) to the listener.
 * The camera is opened on the calling thread, so frames arrive on that thread's looper.
 */
public class CAMView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "CAMView";

    public interface CamViewListener {
        void onPreviewFrame(byte[] data, int camera, Camera.Size size);
    }

    private CamViewListener listener;
    private Camera camera;
    private Camera.Size previewSize;
    private int cameraId;
    private boolean running;
    private boolean surfaceReady;

    public CAMView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public CAMView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setCamViewListener(CamViewListener listener) {
        this.listener = listener;
    }

    /**
     * Starts the preview on the given camera, restarting it when a camera is already open. A device
     * without that camera leaves the view not running.
     */
    public void setOrientation(int cameraId) {
        stop();
        this.cameraId = cameraId;
        try {
            camera = Camera.open(cameraId);
            camera.setDisplayOrientation(displayOrientation(cameraId));
            previewSize = camera.getParameters().getPreviewSize();
            camera.setPreviewCallback(this);
            if (surfaceReady) {
                camera.setPreviewDisplay(getHolder());
            }
            camera.startPreview();
            running = true;
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Camera " + cameraId + " cannot be started", e);
            stop();
        }
    }

    public void stop() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (listener != null && data != null && previewSize != null) {
            listener.onPreviewFrame(data, cameraId, previewSize);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "Preview display cannot be set", e);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /**
     * Rotation that shows the camera image upright for the current display rotation.
     */
    private int displayOrientation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int degrees = windowManager.getDefaultDisplay().getRotation() * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }
}
