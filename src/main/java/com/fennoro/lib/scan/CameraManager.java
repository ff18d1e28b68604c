/*
 * Owns the one Camera the scan screen uses. openDriver opens it, picks a preview size and binds
 * the preview to a surface. startPreview must come next before any frames flow, and closeDriver
 * releases the camera. requestPreviewFrame sets a one-shot callback, so each call yields at most
 * one frame, sent to a Handler together with the chosen preview size. The caller has to ask again
 * for every further frame. All methods except openDriver, closeDriver and isOpen expect the camera
 * to be open.
 */
package com.fennoro.lib.scan;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Opens the back camera for the portrait scan screen, shows its preview and hands single preview
 * frames to a handler.
 */
public class CameraManager {

    private final Context context;
    private Camera camera;
    /**
     * Preview frame size, in the camera's landscape orientation.
     */
    private Point cameraResolution;

    public CameraManager(Context context) {
        this.context = context;
    }

    public boolean isOpen() {
        return camera != null;
    }

    /**
     * Opens the camera and shows its preview on the holder's surface once startPreview is called.
     * The preview size is the supported one nearest the screen turned to landscape.
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        // Camera.open() with no argument opens the first back-facing camera.
        camera = Camera.open();
        Point screen = getScreenResolution();
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size best = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            // Each size is scored by its distance from the screen swapped to landscape: its width
            // against the screen height, its height against the screen width. On a 720x1280
            // portrait screen, 1280x720 scores 0 and 1920x1080 scores 640+360=1000. The strict <
            // keeps the earlier size on a tie.
            if (best == null || Math.abs(size.width - screen.y) + Math.abs(size.height - screen.x)
                    < Math.abs(best.width - screen.y) + Math.abs(best.height - screen.x)) {
                best = size;
            }
        }
        parameters.setPreviewSize(best.width, best.height);
        camera.setParameters(parameters);
        // Kept so requestPreviewFrame can report it with every frame, and CaptureHandler scales
        // its crop by it.
        cameraResolution = new Point(best.width, best.height);
        // The camera delivers landscape images; the screen is portrait.
        camera.setDisplayOrientation(90);
        camera.setPreviewDisplay(holder);
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        camera.startPreview();
    }

    public void stopPreview() {
        camera.stopPreview();
    }

    /**
     * Sends the next preview frame to the handler as a message with the given code: obj is the
     * frame's YUV data, arg1 and arg2 its width and height.
     */
    public void requestPreviewFrame(final Handler handler, final int message) {
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                // cameraResolution is read when the frame arrives, so it is the size chosen by the
                // most recent openDriver.
                handler.obtainMessage(message, cameraResolution.x, cameraResolution.y, data).sendToTarget();
            }
        });
    }

    /**
     * The screen size in pixels, x the width and y the height of the portrait screen.
     */
    public Point getScreenResolution() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
