/*
 * Wraps one android.hardware.Camera for scanning. openDriver opens the camera, attaches the
 * surface, records the preview size and starts previewing. requestPreviewFrame then delivers a
 * single frame per call to a handler. closeDriver stops and releases the camera. The torch setters
 * only act while the camera is open, and get() returns null until init has run.
 */
package com.ralrevel.android.code_scan.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The scan screen's camera, one for the application: opened on the preview surface with its
 * preview size (cameraResolution), the torch, and preview frames handed one at a time to the
 * decoder.
 */
public final class CameraManager {

    /**
     * Created by init and never cleared; code calling get() before init receives null.
     */
    private static CameraManager cameraManager;

    private Camera camera;
    private boolean previewing;
    public Point cameraResolution;

    private CameraManager() {
    }

    /**
     * Repeated calls keep the first instance, and the context is not used.
     */
    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager();
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    /** Opens the camera on the surface and starts the preview; IOException when there is no camera. */
    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            // Camera.open() opens the first back-facing camera and returns null when the device
            // has none.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
            camera.setPreviewDisplay(holder);
            Camera.Size size = camera.getParameters().getPreviewSize();
            // Read from the camera's current parameters without changing them; the width and
            // height become the frame size the decoder assumes.
            cameraResolution = new Point(size.width, size.height);
        }
        // Calling openDriver again while the camera is open reuses it and ignores the new holder;
        // only a stopped preview is restarted.
        if (!previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void closeDriver() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
            // cameraResolution keeps its last value after closing.
            previewing = false;
        }
    }

    public void openLed() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void closeLed() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlashMode(String mode) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    /** The next preview frame goes to handler as message what (arg1 width, arg2 height, obj the bytes). */
    public void requestPreviewFrame(final Handler handler, final int what) {
        // A one-shot callback yields exactly one frame, so the caller must ask again for each next
        // frame. A request made while closed or not previewing is dropped without notice.
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    handler.obtainMessage(what, cameraResolution.x, cameraResolution.y, data).sendToTarget();
                }
            });
        }
    }
}
