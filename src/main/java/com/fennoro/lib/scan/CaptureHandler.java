/*
 * Runs the scan screen's decode loop. The constructor starts the preview and asks for one frame.
 * handleMessage crops that frame to the framing rectangle and runs the QR reader over it. It then
 * either hands the text to the activity or asks the camera for another frame, so only one frame
 * request is open at a time. The CameraManager must already be open when this handler is built,
 * and quitSynchronously ends the loop.
 */
package com.fennoro.lib.scan;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

import com.barcode.core.DecodeResult;
import com.fennoro.CaptureActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Starts the camera preview and reads a QR code from the preview frames, one frame at a time,
 * inside the activity's framing rectangle. The first code found goes to the activity; a frame
 * without one asks for the next.
 */
public class CaptureHandler extends Handler {

    private final CaptureActivity activity;
    private final CameraManager cameraManager;
    /**
     * Message code under which the camera hands in preview frames.
     */
    private final int frameMessage;
    private final QRCodeReader reader = new QRCodeReader();

    public CaptureHandler(CaptureActivity activity, CameraManager cameraManager, int frameMessage) {
        this.activity = activity;
        this.cameraManager = cameraManager;
        this.frameMessage = frameMessage;
        cameraManager.startPreview();
        cameraManager.requestPreviewFrame(this, frameMessage);
    }

    @Override
    public void handleMessage(Message message) {
        byte[] data = (byte[]) message.obj;
        int width = message.arg1;
        int height = message.arg2;
        // The framing rectangle is in screen pixels turned to landscape (x across the screen's
        // height, y across its width); scale it to the frame.
        Rect rect = activity.getFramingRect();
        Point screen = cameraManager.getScreenResolution();
        // Integer scaling that rounds down. Example: a 1280x720 portrait screen and a 1920x1080
        // frame map a rect left of 320 to 320*1920/1280 = 480, and a top of 200 to 200*1080/720 =
        // 300.
        int left = rect.left * width / screen.y;
        int top = rect.top * height / screen.x;
        int cropWidth = rect.width() * width / screen.y;
        int cropHeight = rect.height() * height / screen.x;
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                left, top, cropWidth, cropHeight, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            // No new frame is requested after a success, so the loop stops with the first decoded
            // text.
            activity.handleDecodeResult(new DecodeResult(result.getText()), null);
        } catch (ReaderException e) {
            // zxing's not-found, checksum and format failures all extend ReaderException, so any
            // failed read just moves on to the next frame.
            cameraManager.requestPreviewFrame(this, frameMessage);
        }
    }

    /**
     * Stops the preview and drops a frame not yet decoded, so no result arrives after this.
     */
    public void quitSynchronously() {
        cameraManager.stopPreview();
        removeMessages(frameMessage);
    }
}
