/*
 * Starts the two cloud services the app uses and posts alarm notifications. onCreate publishes the
 * instance, sets the Gizwits SDK listener, starts JPush and schedules a delayed push binding. It
 * then starts the Gizwits SDK with the app id and secret read from manifest meta-data. The binding
 * task runs on a Handler: once a login token is stored, it sets the JPush alias and binds the
 * JPush registration id as the Gizwits push channel. A cloud-service result other than success
 * schedules the task again one second later. showNotification builds a status-bar notification
 * with a custom layout, sound and vibration, and tapping it opens MainActivity.
 */
package com.fennoro;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.RemoteViews;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizLogPrintLevel;
import com.gizwits.gizwifisdk.enumration.GizPushType;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;
import com.fennoro.database.AppPreferences;
import com.fennoro.util.NotificationText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class App extends Application {

	/**
	 * Id for the next notification. It grows by one per notification, so each one posts separately
	 * instead of replacing the last, and it wraps to negative after Integer.MAX_VALUE.
	 */
	static int notificationId;
	NotificationManager notificationManager;
	Notification notification;
	/**
	 * Set in onCreate and read by the delayed binding task, which runs after onCreate has
	 * returned.
	 */
	public static App instance;
	public static int appCount;
	/**
	 * Reset to false in onCreate and set to true only when the SDK reports the cloud service with
	 * a success result.
	 */
	public static boolean cloudReady;
	/** Held only by apps signed like this one, so no other app can reach the receivers registered with it. */
	public static final String RECEIVER_PERMISSION = "com.fennoro.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";


	/**
	 * On any other result the binding is retried after 1000 ms. Each failure posts one more
	 * attempt.
	 */
	GizWifiSDKListener sdkListener = new GizWifiSDKListener() {
		@Override
		public void didGetCurrentCloudService(GizWifiErrorCode result, java.util.concurrent.ConcurrentHashMap<String,String> cloudServiceInfo) {
			if (GizWifiErrorCode.GIZ_SDK_SUCCESS == result) {
				Log.e("Apptest", "CloudService Error: " + result.toString());
				cloudReady = true;
			} else {
				scheduleAliasBinding(1000);
			}
		};
	};

	/**
	 * Fetched on first use and kept for later calls.
	 */
	public NotificationManager getNotificationManager()
	{
		if (notificationManager == null)
		{
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		}

		return notificationManager;
	}

	/**
	 * new Handler() uses the calling thread's Looper, so this must run on a thread that has one,
	 * such as the main thread that runs onCreate. If no login token is stored when the task runs,
	 * nothing is bound and this method schedules no further retry.
	 */
	public void scheduleAliasBinding(int delay) {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				String registrationId = JPushInterface.getRegistrationID(instance);
				String token = AppPreferences.getInstance().getRecentLoginToken(instance);
				if (!token.equals(""))
				{
					JPushInterface.setAlias(App.instance, registrationId, new TagAliasCallback() {
						@Override
						public void gotResult(int resultCode, String alias, Set<String> tags) {
							if (resultCode == 0) {
								Log.e("Apptest", "Alias: " + alias);
							} else {
								Log.e("Apptest", "Result: " + resultCode);
							}
						}
					});
					// The registration id fills both id positions here, the same value that was
					// set as the JPush alias above.
					GizWifiSDK.sharedInstance().channelIDBind(token, registrationId, registrationId, GizPushType.GizPushJiGuang);

				}
			}
		}, delay);
	}

	/**
	 * Each call posts a new notification under notificationId and then advances that id.
	 */
	public void showNotification(String msg, int alarmType, int transId) {

		notificationManager = getNotificationManager();
		notification = new Notification();
		long when = System.currentTimeMillis();
		notification = new Notification(R.drawable.ic_launcher,
				NotificationText.getTickerText(this), when);
		// Auto-cancel removes the notification once it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		final RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.notify_status_bar);
		contentView.setImageViewResource(R.id.icon, R.drawable.ic_launcher);
		contentView.setTextViewText(R.id.title, msg);

		String filename = "/system/media/audio/ringtones/Basic_tone.ogg";
		Uri soundUri = Uri.fromFile(new File(filename));
		notification.sound = soundUri;
		// Pattern in milliseconds: no delay, vibrate 1000, pause 1000, vibrate 1000.
		long[] vibrates = { 0, 1000, 1000, 1000 };
		notification.vibrate = vibrates;
		notification.contentView = contentView;

		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
		// PendingIntent, updated in place, and each opens MainActivity.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.contentIntent = contentIntent;
		notificationManager.notify(notificationId, notification);
		notificationId = notificationId + 1;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must come before scheduleAliasBinding, whose task reads instance.
		this.instance = this;
		// Set before startWithAppInfo, so the SDK's cloud-service callback reaches this listener.
		GizWifiSDK.sharedInstance().setListener(sdkListener);
		// Set log level
		GizWifiSDK.sharedInstance().setLogLevel(GizLogPrintLevel.GizLogPrintAll);


		JPushInterface.setDebugMode(true);
		JPushInterface.init(getApplicationContext());
		cloudReady = false;
		// First binding attempt comes 500 ms after start, once JPush has been initialised.
		scheduleAliasBinding(500);

		try {

			ApplicationInfo appInfo = this.getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);

			// If the lookup throws, appId and appSecret keep their empty defaults; a missing
			// meta-data key gives null.
			appId = appInfo.metaData.getString("JIZHI_APP_ID");
			appSecret = appInfo.metaData.getString("JIZHI_APP_SECRET");

			Log.i("wuming", "APP_ID=========>" + appId);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		List<ConcurrentHashMap<String, String>> productInfo = new ArrayList<>();

		ConcurrentHashMap<String, String> appInfo = new ConcurrentHashMap<String, String>();
		appInfo.put("appId", appId);
		appInfo.put("appSecret", appSecret);

		ConcurrentHashMap<String, String> productInfo0 = new ConcurrentHashMap<String, String>();
		productInfo0.put("productKey", "YOUR_PRODUCT_KEY");
		productInfo0.put("productSecret", "YOUR_PRODUCT_SECRET");
		productInfo.add(productInfo0);

		GizWifiSDK.sharedInstance().startWithAppInfo(getApplicationContext(), appInfo, productInfo, null, true);

	}

	public static String appSecret = "";

	public static String appId = "";

}
