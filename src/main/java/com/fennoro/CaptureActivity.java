/*
 * Shows a full-screen portrait camera preview that scans a code and binds the device it names to
 * the logged-in user. The camera opens only when the activity is resumed and its preview surface
 * exists. onResume builds a new CameraManager and either starts the camera at once or waits for
 * surfaceCreated, and onPause stops decoding and closes the camera. initCamera opens the driver,
 * creates the CaptureHandler returned by getHandler and maps the on-screen crop box to camera
 * coordinates for getFramingRect. handleDecodeResult posts the scanned text to a UI-thread
 * handler, which asks the Gizwits SDK to bind by QR code using the stored uid and token and then
 * closes the screen.
 */
package com.fennoro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.barcode.core.DecodeResult;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.fennoro.database.AppPreferences;
import com.fennoro.lib.scan.CameraManager;
import com.fennoro.lib.scan.CaptureHandler;
import com.fennoro.lib.scan.InactivityTimer;

import java.io.IOException;
import java.lang.reflect.Field;

public final class CaptureActivity extends Activity implements SurfaceHolder.Callback {

  private static final String TAG = CaptureActivity.class.getSimpleName();

  private CameraManager cameraManager;

  public CameraManager getCameraManager() {
    return cameraManager;
  }

  /**
   * Created in initCamera and nulled in onPause, so getHandler returns null while the camera is
   * closed.
   */
  private CaptureHandler decodeHandler;
  private SurfaceView previewView = null;
  private RelativeLayout containerLayout;
  private RelativeLayout cropLayout;
  private ImageView scanLine;

  /**
   * Filled by handleDecodeResult from codes that carry product_key, did and passcode.
   */
  private String productKey;
  private String did;
  private String passcode;
  private InactivityTimer inactivityTimer;

  /**
   * msg.what carries the ordinal of one of these types.
   */
  private enum MessageType {
    START_BIND,
  }

  @SuppressLint("HandlerLeak")
  Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // msg.what must be a valid MessageType ordinal, or the array lookup throws.
      MessageType type = MessageType.values()[msg.what];
      switch (type) {
        case START_BIND:
          String[] params = (String[]) msg.obj;
          // Each string is bound with the most recent login uid and token. handleDecodeResult
          // always sends exactly one, and the activity finishes after the loop.
          for (String param : params) {
              String uid = AppPreferences.getInstance().getRecentLoginUid(App.instance);
              String token = AppPreferences.getInstance().getRecentLoginToken(App.instance);
              GizWifiSDK.sharedInstance().bindDeviceByQRCode(uid, token, param, false);
          }
          finish();

          break;

        default:
          break;
      }
    }
  };

  /**
   * Returns the value of param in a query-style string: the text after the first "param=", up to
   * the next & or the end. Example: for "product_key=pk&did=d1&passcode=p9" and "did", "did="
   * starts at 15, cutting from 19 leaves "d1&passcode=p9", and the & at 2 trims it to "d1". The
   * caller checks that the key is present first.
   */
  private String extractParam(String text, String param) {
    int index = text.indexOf(param + "=");
    text = text.substring(index + param.length() + 1);
    index = text.indexOf("&");
    if (index != -1) {
      text = text.substring(0, index);
    }
    return text;
  }

  /**
   * Tracks whether the preview surface exists; surfaceCreated sets it and surfaceDestroyed clears
   * it.
   */
  private boolean hasSurface = false;


  private void initCamera(SurfaceHolder surfaceHolder) {
    if (surfaceHolder == null) {
      throw new IllegalStateException("No SurfaceHolder provided");
    }
    // A surface callback that arrives after the driver is already open is ignored, so the camera
    // is not opened twice.
    if (cameraManager.isOpen()) {
      Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
      return;
    }
    try {
      cameraManager.openDriver(surfaceHolder);
      // onResume resets this to null, so one handler is made per resume.
      if (decodeHandler == null) {
        decodeHandler = new CaptureHandler(this, cameraManager, 768);
      }
      calculateFramingRect();
      // Only the success path returns; an IOException or RuntimeException falls through to the
      // error dialog.
      return;
    } catch (IOException ioe) {
      Log.w(TAG, ioe);
    } catch (RuntimeException e) {
      Log.w(TAG, "Unexpected error initializing camera", e);
    }
    showCameraError();
  }

  /**
   * The OK button and cancelling the dialog both finish the activity, so a camera failure ends the
   * scan screen.
   */
  private void showCameraError(){
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(getString(R.string.app_name));
    builder.setMessage(getText(R.string.camera_error).toString());
    builder.setPositiveButton(getText(R.string.besure).toString(), new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        finish();
      }
    });
    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

      @Override
      public void onCancel(DialogInterface dialogInterface) {
        finish();
      }
    });
    builder.show();
  }

  /**
   * Stays null until the first successful initCamera.
   */
  private Rect framingRect = null;

  // maps the crop view's position in the container onto camera preview coordinates
  private void calculateFramingRect() {

    // Horizontal values scale by the resolution's y over the container width, and vertical ones by
    // its x over the container height. Example: a crop left of 270 in a 1080-wide container with a
    // y of 1920 maps to 270*1920/1080 = 480; integer division drops any fraction.
    int heightPixels = cameraManager.getScreenResolution().y;
    int widthPixels = cameraManager.getScreenResolution().x;
    int[] location = new int[2];
    cropLayout.getLocationInWindow(location);
    int left = location[0];
    // Window coordinates include the status bar, so its height is subtracted to measure the top
    // from the content area. If the height lookup fails, it counts as 0.
    int top = location[1] - getStatusBarHeight();
    int width = cropLayout.getWidth();
    int height = cropLayout.getHeight();
    int containerWidth = containerLayout.getWidth();
    int containerHeight = containerLayout.getHeight();

    left = left * heightPixels / containerWidth;
    top = top * widthPixels / containerHeight;
    width = width * heightPixels / containerWidth;
    height = height * widthPixels / containerHeight;
    framingRect = new Rect(left, top, left + width, top + height);
  }

  private Button cancelButton;
  private ImageView returnButton;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if(this.getRequestedOrientation() !=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
      this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    // 保持Activity处于唤醒状态
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    setContentView(R.layout.activity_gos_capture);

    previewView = (SurfaceView) findViewById(R.id.capture_preview);
    containerLayout = (RelativeLayout) findViewById(R.id.capture_container);
    cropLayout = (RelativeLayout) findViewById(R.id.capture_crop_view);
    scanLine = (ImageView) findViewById(R.id.capture_scan_line);


    inactivityTimer = new InactivityTimer(this);
    // Moves the scan line from one parent height above its place back down to its place over 4.5
    // s. A repeat count of -1 is INFINITE, so the sweep restarts forever.
    TranslateAnimation animation = new TranslateAnimation(
        TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
        TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
        TranslateAnimation.RELATIVE_TO_PARENT, -1.0f,
        TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
    animation.setDuration(4500);
    animation.setRepeatCount(-1);
    animation.setRepeatMode(Animation.RESTART);
    scanLine.startAnimation(animation);

    cancelButton = (Button)findViewById(R.id.btn_cancel);
    returnButton = (ImageView)findViewById(R.id.iv_return);

    // The cancel button and the back arrow both just close the screen.
    View.OnClickListener listener = new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        finish();
      }
    };

    cancelButton.setOnClickListener(listener);
    returnButton.setOnClickListener(listener);
  }

  @Override
  protected void onDestroy() {
    inactivityTimer.shutdown();
    super.onDestroy();
  }


  @Override
  protected void onPause() {
    // The decode handler is stopped before the camera driver closes.
    if (decodeHandler != null) {
      decodeHandler.quitSynchronously();
      decodeHandler = null;
    }
    inactivityTimer.onPause();
    cameraManager.closeDriver();
    // Without a surface the activity is still waiting on surfaceCreated, so the callback is
    // removed to keep the camera from opening while paused.
    if (!hasSurface) {
      SurfaceView surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
      SurfaceHolder surfaceHolder = surfaceView.getHolder();
      surfaceHolder.removeCallback(this);
    }
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    // A fresh CameraManager on each resume, since onPause closed the previous one's driver.
    cameraManager = new CameraManager(getApplication());
    decodeHandler = null;
    SurfaceHolder surfaceHolder = previewView.getHolder();
    // If the surface survived the pause, surfaceCreated will not fire again, so the camera is
    // started directly.
    if (hasSurface) {
      initCamera(surfaceHolder);
    } else {
      surfaceHolder.addCallback(this);
    }
    inactivityTimer.onResume();
  }

  public Handler getHandler() {
    return decodeHandler;
  }

  /**
   * Both branches send the whole scanned text as a one-element START_BIND message. Codes that
   * carry product_key, did and passcode also have those values stored and call
   * inactivityTimer.onActivity.
   */
  public void handleDecodeResult(DecodeResult result, Bundle bundle) {
    String scannedText = result.getText();
    Log.i("Apptest", scannedText);
    Message msg = new Message();
    if (scannedText.contains("product_key=") && scannedText.contains("did=")  && scannedText.contains("passcode=")) {
      inactivityTimer.onActivity();
      productKey = extractParam(scannedText, "product_key");
      did = extractParam(scannedText, "did");
      passcode = extractParam(scannedText, "passcode");
      // The SDK reads product key, did and passcode from the whole code, so it goes in one call.
      String[] param = {scannedText};
      msg.what = MessageType.START_BIND.ordinal();
      msg.obj = param;
    } else {
      String[] param = {scannedText};
      msg.what = MessageType.START_BIND.ordinal();
      msg.obj = param;
    }
    handler.sendMessage(msg);
  }

  public Rect getFramingRect() {
    return framingRect;
  }


  /**
   * Reads the status bar dimension id by reflection from the platform's internal R class and
   * converts it to pixels. Any failure is printed and yields 0.
   */
  private int getStatusBarHeight() {
    try {
      Class<?> c = Class.forName("com.android.internal.R$dimen");
      Object obj = c.newInstance();
      Field field = c.getField("status_bar_height");
      int x = Integer.parseInt(field.get(obj).toString());
      return getResources().getDimensionPixelSize(x);
    } catch (Exception e1) {
      e1.printStackTrace();
    }
    return 0;
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    if (holder == null) {
      Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
    }
    // Only the first creation starts the camera; a null holder still goes on to initCamera, which
    // throws.
    if (!hasSurface) {
      hasSurface = true;
      initCamera(holder);
    }

  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    // Clearing this makes the next onResume wait for surfaceCreated again.
    hasSurface = false;
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

  }

}
